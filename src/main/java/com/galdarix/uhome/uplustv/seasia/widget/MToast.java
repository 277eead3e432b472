/*
 * Static front end that shows toasts through NiceToast in two fixed looks. setContext stores an
 * application context once, and every makeToast variant reads it for resources and strings, so
 * setContext must run before the first toast. The icon variant builds a fixed-size, ellipsized
 * toast at the bottom right with the icon above the text. The other variants build a centred toast
 * with larger white text.
 */
package com.galdarix.uhome.uplustv.seasia.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;

import com.galdarix.uhome.uplustv.seasia.R;

/**
 * 自定义Toast
 */

public class MToast {
    /**
     * Set by the first setContext call; later calls are ignored.
     */
    private static Context mContext;
    /**
     * Durations in milliseconds. On Android P and later, NiceToast maps exactly LENGTH_SHORT to
     * the platform's short length and any other value to the long one.
     */
    public final static int LENGTH_SHORT = 2000;
    public final static int LENGTH_LONG = 3000;

    public synchronized static void setContext(Context context){
        if(mContext == null){
            // Keeping the application context rather than the caller's avoids holding an Activity
            // in a static field.
            mContext = context.getApplicationContext();
        }
    }

    public synchronized static void makeToast(String msg, int duration, int iconResId){
        // Min and max height and width use the same dimensions, which fixes the box size. Longer
        // text is cut with an ellipsis after five lines. gravityStyle must come before margin
        // because it replaces the text view's params. An icon id of 0 adds no drawable.
        NiceToast.make(mContext)//context为上下文参数
                .text(msg)//toast文字
                .duration(duration)//Toast显示的时长
                .gravityStyle(NiceToast.BOTTOM_RIGHT)//重力位置控制,可控制toast位置
                .minHeight(mContext.getResources().getDimensionPixelSize(R.dimen.toast_bottom_right_text_min_height))
                .maxHeight(mContext.getResources().getDimensionPixelSize(R.dimen.toast_bottom_right_text_min_height))
                .minWidth(mContext.getResources().getDimensionPixelSize(R.dimen.toast_bottom_right_text_min_width))
                .maxWidth(mContext.getResources().getDimensionPixelSize(R.dimen.toast_bottom_right_text_min_width))
                .textSizePX(mContext.getResources().getDimensionPixelSize(R.dimen.text_size_30px))//设置toast文字大小
                .ellipSize(TextUtils.TruncateAt.END)//设置容器大小后，超出部分文字省略号显示位置
                .textColor(Color.parseColor("#FFE5E5E5"))//toast文字颜色
                .lineSpacing(mContext.getResources().getDimensionPixelSize(R.dimen.toast_bottom_right_text_line_spacing_add),1)//行间距
                .padding(mContext.getResources().getDimensionPixelSize(R.dimen.toast_bottom_right_text_padding_left),
                        mContext.getResources().getDimensionPixelSize(R.dimen.toast_bottom_right_text_padding_top),
                        mContext.getResources().getDimensionPixelSize(R.dimen.toast_bottom_right_text_padding_left),
                        mContext.getResources().getDimensionPixelSize(R.dimen.toast_bottom_right_text_padding_bottom))//设置容器与内容文字之间的padding
                .margin(0, 0, mContext.getResources().getDimensionPixelSize(R.dimen.toast_bottom_right_text_margin_right),
                        mContext.getResources().getDimensionPixelSize(R.dimen.toast_bottom_right_text_margin_bottom))//设置toast的margin
                .compoundDrawable(0,iconResId,0,0) //设置复合drawable,效果和textView使用方法一致，left,top,right,bottom。不使用的位置需要设置为0
                .show();//显示toast
    }

    public synchronized static void makeToast(String msg, int duration){
        // Centred variant: only the width is fixed, and the height grows with the text above its
        // minimum.
        NiceToast.make(mContext).text(msg).duration(duration)//toast显示内容，时长
                .gravityStyle(NiceToast.CENTER)//重力位置控制
                .minHeight(mContext.getResources().getDimensionPixelSize(R.dimen.toast_center_text_min_height))
                .minWidth(mContext.getResources().getDimensionPixelSize(R.dimen.toast_center_text_min_width))
                .maxWidth(mContext.getResources().getDimensionPixelSize(R.dimen.toast_center_text_min_width))
                .textSizePX(mContext.getResources().getDimensionPixelSize(R.dimen.text_size_45px))
                .textColor(Color.WHITE)
                .lineSpacing(0,1)
                .padding(mContext.getResources().getDimensionPixelSize(R.dimen.toast_center_text_padding_left),
                        mContext.getResources().getDimensionPixelSize(R.dimen.toast_center_text_padding_top),
                        mContext.getResources().getDimensionPixelSize(R.dimen.toast_center_text_padding_left),
                        mContext.getResources().getDimensionPixelSize(R.dimen.toast_center_text_padding_top))//设置容器与内容文字之间的padding
                .margin(0,0,0,0)
                .show();
    }

    public static void makeToast(String msg){
        // Defaults to LENGTH_SHORT, which is 2000 ms.
        makeToast(msg, LENGTH_SHORT);
    }

    public static void makeToast(int msg){
        // Resolves the string through the stored context, so setContext must already have run.
        makeToast(mContext.getString(msg), LENGTH_SHORT);
    }

    public static void makeToast(int msg, int duration){
        makeToast(mContext.getString(msg), duration);
    }
}
