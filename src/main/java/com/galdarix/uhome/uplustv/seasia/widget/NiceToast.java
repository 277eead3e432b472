/*
 * Builds and shows a toast whose view is a RelativeLayout holding one styled TextView, through a
 * fluent API. make creates an instance, each setter styles the TextView and returns that same
 * instance, and show displays it. The Toast itself is static: below Android P one Toast is created
 * once and reused by every instance, while on P and later each make creates a new one. initTN uses
 * reflection on the Toast's internal fields to make its window match its parent, so gravityStyle's
 * rules place the text within that larger area. show picks a platform length on P and later;
 * before P it re-shows the toast on a timer to stretch it to the requested milliseconds.
 */
package com.galdarix.uhome.uplustv.seasia.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galdarix.uhome.uplustv.seasia.R;

import java.lang.reflect.Field;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 自定义Toast
 */

public class NiceToast {
    /**
     * Position codes for gravityStyle. They are only compared in its switch, and an unlisted code
     * leaves the text at the layout's top left.
     */
    public static final int TOP_CENTER = 18;
    public static final int TOP_LEFT = 19;
    public static final int TOP_RIGHT = 20;
    public static final int CENTER_LEFT = 21;
    public static final int CENTER_RIGHT = 22;
    public static final int CENTER = 23;
    public static final int BOTTOM_CENTER = 24;
    public static final int BOTTOM_LEFT = 25;
    public static final int BOTTOM_RIGHT = 26;

    /**
     * Shared by all instances. Each make on P and later replaces it, so only the latest instance's
     * toast is held here.
     */
    private static Toast toast;
    private RelativeLayout relativeLayout;
    private TextView textView;
    /**
     * In milliseconds. The default 1500 maps to the long platform length on P and later, since
     * only 2000 maps to short.
     */
    private int duration = 1500;
    private Context mContext;
    /**
     * Returned by every setter so calls can be chained; it is always this instance.
     */
    private NiceToast niceToast;

    private NiceToast(Context context) {
        mContext = context.getApplicationContext();
        // On P and later a fresh Toast is built per instance. Before P the existing static Toast
        // is reused and only its view is swapped.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P){
            toast = new Toast(mContext);
            initTN();
        }else {
            if (toast == null) {
                toast = new Toast(mContext);
                initTN();
            }
        }
        // The view is built before setView so every setter can assume textView exists.
        initRelativeLayout();
        toast.setView(relativeLayout);
        niceToast = this;
    }

    private synchronized void initRelativeLayout(){
        // Returns early when this instance already has a layout.
        if(relativeLayout != null){
            return;
        }
        relativeLayout = new RelativeLayout(mContext);
        relativeLayout.setBackgroundColor(Color.TRANSPARENT);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        relativeLayout.setLayoutParams(layoutParams);
        textView = new TextView(mContext);
        RelativeLayout.LayoutParams rLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // The text stays centred until gravityStyle replaces these params.
        rLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        textView.setLayoutParams(rLayoutParams);
        // The background sits on the text view itself, so it sizes with the padding and text
        // rather than the whole layout.
        textView.setBackgroundResource(R.drawable.toast_bg);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(Color.WHITE);
        relativeLayout.addView(textView);
    }

    public static NiceToast make(Context context){
        return new NiceToast(context);
    }

    public NiceToast text(String msg){
        textView.setText(msg);
        return niceToast;
    }

    public NiceToast duration(int duration){
        this.duration = duration;
        return niceToast;
    }

    public NiceToast textSize(int px){
        // TextView.setTextSize(float) treats the value as scaled pixels, whereas textSizePX passes
        // raw pixels.
        textView.setTextSize(px);
        return niceToast;
    }

    public NiceToast textSizePX(float px){
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, px);
        return niceToast;
    }

    public NiceToast textColor(int color){
        textView.setTextColor(color);
        return niceToast;
    }

    public NiceToast maxWidth(int maxW){
        textView.setMaxWidth(maxW);
        return niceToast;
    }

    public NiceToast minWidth(int minW){
        textView.setMinWidth(minW);
        return niceToast;
    }

    public NiceToast minHeight(int minH){
        textView.setMinHeight(minH);
        return niceToast;
    }

    public NiceToast maxHeight(int maxH){
        textView.setMaxHeight(maxH);
        return niceToast;
    }

    /**
     * Ellipsizing only takes effect once the text has a line limit, so five lines is set as the
     * cap together with the chosen position.
     */
    public NiceToast ellipSize(TextUtils.TruncateAt truncate){
        //设置省略号显示位置
        /**
         * TruncateAt START //省略号显示在开头
         * TruncateAt MIDDLE //省略号显示在中间
         * TruncateAt END //省略号显示在结尾
         * TruncateAt MARQUEE //以横向跑马灯的方式显示
         */
        textView.setMaxLines(5);
        textView.setEllipsize(truncate);
        return niceToast;
    }

    public NiceToast lineSpacing(float add, float mult){
        textView.setLineSpacing(add, mult);
        return niceToast;
    }

    public NiceToast padding(int left, int top, int right, int bottom){
        textView.setPadding(left, top, right, bottom);
        return niceToast;
    }

    public NiceToast margin(int left, int top, int right, int bottom){
        // Edits the text view's current params, so this must run after gravityStyle; that method
        // swaps in new params and would drop these margins.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) textView.getLayoutParams();
        params.leftMargin = left;
        params.topMargin = top;
        params.rightMargin = right;
        params.bottomMargin = bottom;
        textView.setLayoutParams(params);
        return niceToast;
    }

    public NiceToast compoundDrawable(int leftResId, int topResId, int rightResId, int bottomResId){
        Drawable left = null, top = null, right = null, bottom = null;
        // An id of 0 or below means no drawable on that side.
        if(leftResId > 0){
            left = ContextCompat.getDrawable(mContext, leftResId);
            // setCompoundDrawables uses the bounds already set, so each drawable gets a square
            // size here. Left, right and bottom share toast_icon_bound_left, while top uses
            // toast_icon_bound_top.
            left.setBounds(0, 0, mContext.getResources().getDimensionPixelSize(R.dimen.toast_icon_bound_left),
                    mContext.getResources().getDimensionPixelSize(R.dimen.toast_icon_bound_left));
        }
        if(topResId > 0){
            top = ContextCompat.getDrawable(mContext, topResId);
            top.setBounds(0, 0, mContext.getResources().getDimensionPixelSize(R.dimen.toast_icon_bound_top), mContext.getResources().getDimensionPixelSize(R.dimen.toast_icon_bound_top));
        }
        if(rightResId > 0){
            right = ContextCompat.getDrawable(mContext, rightResId);
            right.setBounds(0, 0, mContext.getResources().getDimensionPixelSize(R.dimen.toast_icon_bound_left),
                    mContext.getResources().getDimensionPixelSize(R.dimen.toast_icon_bound_left));
        }
        if(bottomResId > 0){
            bottom = ContextCompat.getDrawable(mContext, bottomResId);
            bottom.setBounds(0, 0, mContext.getResources().getDimensionPixelSize(R.dimen.toast_icon_bound_left),
                    mContext.getResources().getDimensionPixelSize(R.dimen.toast_icon_bound_left));
        }
        textView.setCompoundDrawables(left, top, right, bottom);
        return niceToast;
    }

    public NiceToast gravityStyle(int gravity){
        // Fresh params replace the text view's old ones, dropping any earlier margins or rules.
        // RelativeLayout places children at the top left by default, so TOP_LEFT and CENTER_LEFT
        // only add the other axis.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        /**
         * RelativeLayout 几个常用属性列表
         *ALIGN_LEFT 指定组件与某组件左对齐
         RelativeLayout.ALIGN_PARENT_LEFT 指定组件位于父容器左侧
         RelativeLayout.LEFT_OF 指定组件位于某组件的左侧
         RelativeLayout.RIGHT_OF 指定组件位于某组件的右侧
         RelativeLayout.ALIGN_RIGHT 指定组件与某组件右对齐
         RelativeLayout.ALIGN_PARENT_RIGHT
         RelativeLayout.ALIGN_TOP 指定组件与某组件上边界对齐
         RelativeLayout.ALIGN_PARENT_TOP 指定组件位于父容器上侧
         RelativeLayout.ABOVE
         RelativeLayout.CENTER_HORIZONTAL 横向居中
         RelativeLayout.CENTER_VERTICAL  纵向居中
         RelativeLayout.CENTER_HORIZONTAL
         RelativeLayout.ALIGN_PARENT_BOTTOM 指定组件位于父容器下侧
         RelativeLayout.BELOW  指定组件位于某组件下侧
         RelativeLayout.BELOW
         RelativeLayout.ALIGN_BOTTOM 指定组件与某组件下边界对齐
         RelativeLayout.CENTER_IN_PARENT 居中显示
         */
        switch (gravity){
            case TOP_CENTER:
                params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                break;
            case TOP_LEFT:
                params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                break;
            case TOP_RIGHT:
                params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                break;
            case CENTER_LEFT:
                params.addRule(RelativeLayout.CENTER_VERTICAL);
                break;
            case CENTER_RIGHT:
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                params.addRule(RelativeLayout.CENTER_VERTICAL);
                break;
            case CENTER:
                params.addRule(RelativeLayout.CENTER_IN_PARENT);
                break;
            case BOTTOM_CENTER:
                params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                break;
            case BOTTOM_LEFT:
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                break;
            case BOTTOM_RIGHT:
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                break;
        }
        textView.setLayoutParams(params);
        return niceToast;
    }

    public NiceToast backgroundResource(int resId){
        textView.setBackgroundResource(resId);
        return niceToast;
    }

    public synchronized void show(){
        // The toast is shown from a java.util.Timer thread, not from the caller's thread.
        final Timer timer = new Timer();
        // P and later: the task runs once right away and maps duration to a platform length. For
        // example, 2000 gives LENGTH_SHORT, while 3000 or the default 1500 gives LENGTH_LONG.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Cancelling at once ends the timer's thread after this single run.
                    timer.cancel();
                    if (toast != null) {
                        if (duration == MToast.LENGTH_SHORT) {
                            toast.setDuration(Toast.LENGTH_SHORT);
                        } else {
                            toast.setDuration(Toast.LENGTH_LONG);
                        }
                        if (relativeLayout != null) {
                            toast.setView(relativeLayout);
                            toast.show();
                        } else {
                            initRelativeLayout();
                        }
                    }
                }
            }, 0);
        }else {
            // re-show the toast every 1.1s until the requested duration has passed
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (toast != null) {
                        toast.show();
                    }
                }
            }, 0, 1100);
            // A second timer stops the re-show loop after duration ms. For example, 3000 ms gives
            // shows at 0, 1100 and 2200, and the last toast then stays for its own platform
            // length.
            final Timer current = new Timer();
            current.schedule(new TimerTask() {
                @Override
                public void run() {
                    timer.cancel();
                    current.cancel();
                }
            }, duration);
        }
    }

    /**
     * Reaches the Toast's internal TN object, sets its window params to -1 (MATCH_PARENT) in both
     * directions, and sets its pending view to the toast's current view. Any missing field or
     * access failure is printed, and the remaining steps are skipped.
     */
    private void initTN(){
        try {
            Field field = toast.getClass().getDeclaredField("mTN");
            field.setAccessible(true);
            Object mTN = field.get(toast);
            Field tnParamsField = mTN.getClass().getDeclaredField("mParams");
            tnParamsField.setAccessible(true);
            WindowManager.LayoutParams params = (WindowManager.LayoutParams) tnParamsField.get(mTN);
            params.height = -1;
            params.width = -1;
            Field messageField = mTN.getClass().getDeclaredField("mNextView");
            messageField.setAccessible(true);
            messageField.set(mTN, toast.getView());
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
