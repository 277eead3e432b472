/*
 * Builds a horizontal, scrollable row of text tabs from a list of strings and manages their
 * styling and focus for D-pad navigation. setDataList copies the strings and posts a message; the
 * rebuild runs later on the handler, so isMainPage and currentIndex set before that message is
 * handled shape the new tabs. Only one tab is focusable at a time: left and right make the
 * neighbour focusable and request focus on it, while up and down let focus leave the row. Each tab
 * is styled as normal, focused or current through the shared fields currentIndex, state and
 * isPressKeyToFocusOut. On the main page, repeated clicks on the last tab open SecretActivity.
 */
package com.galdarix.uhome.uplustv.seasia.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galdarix.uhome.uplustv.seasia.R;
import com.galdarix.uhome.uplustv.seasia.ui.SecretActivity;
import com.galdarix.uhome.uplustv.seasia.widget.base.OnItemSelectedListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SimpleTabLayout extends FrameLayout {
    /**
     * State codes; they are only compared for equality by the style getters.
     */
    private static final int STATUS_NORMAL = 272;
    private static final int STATUS_FOCUSED = 273;
    private static final int STATUS_CURRENT = 274;

    /**
     * The only message TabLayoutHandler acts on; it triggers the rebuild from dataList.
     */
    private static final int MSG_SET_DATA = 275;
    private LinearLayout containerView;
    /**
     * Position of the selected tab; the focus listener and the style pass both read it instead of
     * the view that fired the event.
     */
    private int currentIndex = 0;
    private int state = STATUS_NORMAL;
    private TabLayoutHandler handler;
    private OnItemSelectedListener onItemSelectedListener;
    /**
     * Tabs keyed by position, overwritten by index on each rebuild; the listeners use it only to
     * ignore events while it is empty.
     */
    private Map<Integer, RelativeLayout> viewMap = new HashMap<>();
    /**
     * Set when up or down leaves the row, so the tab losing focus is styled current rather than
     * normal; left and right clear it.
     */
    private boolean isPressKeyToFocusOut = false;
    private List<String> dataList = new ArrayList<>();
    private boolean isMainPage = true;

    /* 用来标记菜单点击次数 */
    private int clickCount = 0;
    /**
     * Time of the first click in the current click run; 0 means no run is in progress.
     */
    private long clickTime = 0L;

    public SimpleTabLayout(Context context) {
        super(context);
        init(context);
    }

    public SimpleTabLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SimpleTabLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Nests a horizontal LinearLayout in a HorizontalScrollView so tabs wider than this view can
     * scroll into sight.
     */
    private void init(Context context) {
        removeAllViews();
        containerView = new LinearLayout(context);
        HorizontalScrollView horizontalScrollView = new HorizontalScrollView(context);
        horizontalScrollView.setHorizontalScrollBarEnabled(false);
        containerView.setOrientation(LinearLayout.HORIZONTAL);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        horizontalScrollView.addView(containerView, layoutParams);
        addView(horizontalScrollView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // The layout itself never takes focus; focus goes to the tab RelativeLayouts.
        setFocusable(false);
        setClickable(false);
        setFocusableInTouchMode(false);
        // Created here, the handler runs rebuilds on the looper of the thread that builds the
        // view.
        handler = new TabLayoutHandler(this);
    }

    public void setOnItemSelectedListener(OnItemSelectedListener onItemSelectedListener) {
        this.onItemSelectedListener = onItemSelectedListener;
    }

    public void setDataList(@NonNull List<String> dataList) {
        this.dataList.clear();
        this.dataList.addAll(dataList);
        // The rebuild happens later, not during this call; two calls before the message is handled
        // both rebuild from the latest list.
        handler.obtainMessage(MSG_SET_DATA).sendToTarget();
    }

    public void setCurrentIndex(int currentIndex) {
        this.currentIndex = currentIndex;
    }

    public void setMainPage(boolean mainPage) {
        this.isMainPage = mainPage;
    }

    /**
     * Records index as current even when it is out of range. With isPress it moves real focus to
     * that tab and makes every other tab unfocusable; otherwise it only paints the tab with the
     * current style and leaves focus alone.
     */
    public void setItemFocusableByIndex(final int index, boolean isPress) {
        currentIndex = index;
        if (index < containerView.getChildCount()) {
            if (isPress) {
                containerView.getChildAt(index).setFocusable(true);
                containerView.getChildAt(index).requestFocus();
                setOtherItemUnFocusableByIndex(index);
            } else {
                state = STATUS_CURRENT;
                updateMenuListLayoutByFocus(index, state);
            }
        }
    }

    /**
     * An index at or past the tab count gives false.
     */
    public boolean getItemFocusableByIndex(int index) {
        if (index < containerView.getChildCount()) {
            return containerView.getChildAt(index).isFocused();
        }
        return false;
    }

    /**
     * Moves focus to index only if some tab already has focus, after a 500 ms delay; if none has
     * focus, or index is past the end, it only styles index as current.
     */
    public void setItemFocusByIndex(final int index) {
        boolean hasFocus = false;
        for (int i = 0; i < containerView.getChildCount(); i++) {
            if (((RelativeLayout) containerView.getChildAt(i)).isFocused()) {
                hasFocus = true;
                break;
            }
        }
        currentIndex = index;
        if (hasFocus && index < containerView.getChildCount()) {
            containerView.getChildAt(index).setFocusable(true);
            // requestFocus runs later from the tab's message queue; making the tab focusable first
            // lets that request take effect.
            containerView.getChildAt(index).postDelayed(new Runnable() {
                @Override
                public void run() {
                    containerView.getChildAt(index).requestFocus();
                }
            }, 500);
            setOtherItemUnFocusableByIndex(index);
        } else {
            state = STATUS_CURRENT;
            updateMenuListLayoutByFocus(index, state);
        }
    }

    private void setOtherItemUnFocusableByIndex(final int index) {
        for (int i = 0; i < containerView.getChildCount(); i++) {
            if (i != index) {
                containerView.getChildAt(i).setFocusable(false);
            }
        }
    }

    /**
     * Shared by every tab. It styles the tab at currentIndex, not v, relying on
     * setItemFocusableByIndex having set currentIndex before requestFocus; the listener is told
     * currentIndex on every focus gain.
     */
    View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (viewMap.isEmpty()) {
                return;
            }
            if (hasFocus) {
                state = STATUS_FOCUSED;
                if (onItemSelectedListener != null) {
                    onItemSelectedListener.onItemSelected(currentIndex);
                }
                currentIndex = currentIndex;
            } else {
                // A tab that loses focus through up or down stays marked current (underlined on
                // the main page); losing focus any other way resets it to normal.
                if (isPressKeyToFocusOut) {
                    state = STATUS_CURRENT;
                } else {
                    state = STATUS_NORMAL;
                }
            }
            updateMenuListLayoutByFocus(currentIndex, state);
        }
    };

    private View.OnKeyListener onKeyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Any event with a repeat count is consumed, so holding a key moves at most one tab.
            if (event.getRepeatCount() > 0) {
                return true;
            }

            if (containerView.getChildCount() <= 0) {
                return false;
            }

            if (event.getAction() == KeyEvent.ACTION_DOWN &&
                    (keyCode == KeyEvent.KEYCODE_DPAD_LEFT ||
                            keyCode == KeyEvent.KEYCODE_DPAD_RIGHT ||
                            keyCode == KeyEvent.KEYCODE_DPAD_UP ||
                            keyCode == KeyEvent.KEYCODE_DPAD_DOWN)) {
                // Returning false lets the default focus search move focus out of the row, and the
                // focus listener then sees isPressKeyToFocusOut set.
                if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN || keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                    isPressKeyToFocusOut = true;
                    setOtherItemUnFocusableByIndex(currentIndex);
                    return false;
                } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT &&
                        currentIndex < containerView.getChildCount() - 1) {
                    isPressKeyToFocusOut = false;
                    setItemFocusableByIndex(currentIndex + 1, true);
                } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && currentIndex > 0) {
                    isPressKeyToFocusOut = false;
                    setItemFocusableByIndex(currentIndex - 1, true);
                }
                // Left on the first tab or right on the last is still consumed, so focus never
                // leaves the row sideways.
                return true;
            } else {
                return false;
            }
        }
    };

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only the main page counts clicks.
            if (viewMap.isEmpty() || !isMainPage) {
                return;
            }

            long curClickTime = System.currentTimeMillis();
            // The 3000 ms window runs from the first click, not the last. A later click resets the
            // run and is not counted: clicks at t, t+1000 and t+3500 leave the count at 0, and the
            // next click starts a new run.
            if (clickTime != 0 && curClickTime - clickTime > 3000L) {
                clickCount = 0;
                clickTime = 0L;
                return;
            }
            clickCount++;

            if (clickCount == 1) {
                clickTime = curClickTime;
            } else if (clickCount >= 6) {
                // The sixth click inside the window starts the activity and resets the run.
                Intent intent = new Intent(getContext(), SecretActivity.class);
                getContext().startActivity(intent);
                clickCount = 0;
                clickTime = 0L;
            }
        }
    };

    /**
     * Discards the existing tabs and builds one per string; an empty list leaves the row empty.
     */
    private void updateMenuListLayoutByDataList() {
        containerView.removeAllViews();
        if (dataList == null || dataList.isEmpty()) {
            return;
        }

        state = STATUS_NORMAL;
        for (int i = 0; i < dataList.size(); i++) {
            RelativeLayout layoutContainer = new RelativeLayout(getContext());

            TextView textView = new TextView(getContext());
            textView.setMaxLines(1);
            textView.setEllipsize(TextUtils.TruncateAt.END);
            if (isMainPage) {
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.text_size_30px));
            } else {
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.text_size_28px));
            }
            textView.setGravity(Gravity.CENTER);
            textView.setText(dataList.get(i));

            layoutContainer.setOnKeyListener(onKeyListener);
            // Only the current tab is focusable, so focus entering the row lands on it.
            layoutContainer.setFocusable(i == currentIndex);
            layoutContainer.setFocusableInTouchMode(false);
            layoutContainer.setOnFocusChangeListener(onFocusChangeListener);

            RelativeLayout.LayoutParams relativeLayoutParams;
            if (isMainPage) {
                relativeLayoutParams = new RelativeLayout.LayoutParams(getResources().getDimensionPixelSize(R.dimen.simple_tab_main_layout_width),
                        getResources().getDimensionPixelSize(R.dimen.simple_tab_layout_height));
                layoutContainer.setTag(dataList.get(i));
                // Only the last tab on the main page gets the click-counting listener.
                if (i == dataList.size() - 1) {
                    layoutContainer.setOnClickListener(onClickListener);
                }
            } else {
                relativeLayoutParams = new RelativeLayout.LayoutParams(getResources().getDimensionPixelSize(R.dimen.simple_tab_layout_width),
                        getResources().getDimensionPixelSize(R.dimen.simple_tab_layout_height));
                layoutContainer.setTag("List" + dataList.get(i));
            }

            relativeLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

            layoutContainer.addView(textView, relativeLayoutParams);

            viewMap.put(i, layoutContainer);
            if (isMainPage) {
                containerView.addView(layoutContainer, new LinearLayout.LayoutParams(getResources().getDimensionPixelSize(R.dimen.simple_tab_main_layout_width),
                        getResources().getDimensionPixelSize(R.dimen.simple_tab_layout_container_height)));
            } else {
                containerView.addView(layoutContainer, new LinearLayout.LayoutParams(getResources().getDimensionPixelSize(R.dimen.simple_tab_layout_width),
                        getResources().getDimensionPixelSize(R.dimen.simple_tab_layout_height)));
            }
        }
        // Styles the tab at currentIndex as current; if currentIndex is past the new tab count, no
        // tab is styled.
        setItemFocusableByIndex(currentIndex, false);
    }

    /**
     * Only a current tab on the main page gets the title_baseline drawable; every other case is
     * transparent.
     */
    private int getRelativeLayoutBackground(int state) {
        int id;
        switch (state) {
            case STATUS_FOCUSED:
                id = R.color.transparent;
                break;
            case STATUS_CURRENT:
                if (isMainPage) {
                    id = R.drawable.title_baseline;
                } else {
                    id = R.color.transparent;
                }
                break;
            case STATUS_NORMAL:
            default:
                id = R.color.transparent;
                break;
        }
        return id;
    }

    /**
     * Focused and current share one colour; the normal colour depends on isMainPage.
     */
    private int getTextColor(int state) {
        int color;
        switch (state) {
            case STATUS_FOCUSED:
            case STATUS_CURRENT:
                color = Color.parseColor("#f1f1f1");
                break;
            case STATUS_NORMAL:
            default:
                if (isMainPage) {
                    color = Color.parseColor("#dcdddf");
                } else {
                    color = Color.parseColor("#888b94");
                }
                break;
        }
        return color;
    }

    /**
     * Focused and current tabs use the 40px size; normal uses the 30px or 28px size the tabs are
     * built with.
     */
    private float getTextSize(int state) {
        float textSize;
        switch (state) {
            case STATUS_FOCUSED:
            case STATUS_CURRENT:
                textSize = getResources().getDimensionPixelSize(R.dimen.text_size_40px);
                break;
            case STATUS_NORMAL:
            default:
                if (isMainPage) {
                    textSize = getResources().getDimensionPixelSize(R.dimen.text_size_30px);
                } else {
                    textSize = getResources().getDimensionPixelSize(R.dimen.text_size_28px);
                }
                break;
        }
        return textSize;
    }

    /**
     * Only the focused state gives the text the selected-button background.
     */
    private int getBackgroundResourceId(int state) {
        int id;
        switch (state) {
            case STATUS_FOCUSED:
                id = R.drawable.login_bg_btn_set_selected;
                break;
            case STATUS_CURRENT:
            case STATUS_NORMAL:
            default:
                id = R.color.transparent;
                break;
        }
        return id;
    }

    /**
     * Restyles every tab: only the one at index takes the given state. E.g. index 2 with FOCUSED
     * gives tab 2 the selected background and 40px text, and returns tabs 0, 1 and 3 to normal.
     */
    private void updateMenuListLayoutByFocus(int index, int state) {
        for (int i = 0; i < containerView.getChildCount(); i++) {
            RelativeLayout layout = (RelativeLayout) containerView.getChildAt(i);
            TextView textView = (TextView) layout.getChildAt(0);
            layout.setBackgroundResource(getRelativeLayoutBackground(index == i ? state : STATUS_NORMAL));
            textView.setBackgroundResource(getBackgroundResourceId(index == i ? state : STATUS_NORMAL));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getTextSize(index == i ? state : STATUS_NORMAL));
            textView.setTextColor(getTextColor(index == i ? state : STATUS_NORMAL));
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // With dataList cleared, a rebuild message still queued finds an empty list and builds
        // nothing.
        containerView.removeAllViews();
        viewMap.clear();
        dataList.clear();
    }

    /**
     * Static with a weak reference so a queued message does not keep a detached layout alive; once
     * the layout is collected the message is dropped.
     */
    private static class TabLayoutHandler extends Handler {

        private final WeakReference<SimpleTabLayout> weakReference;

        public TabLayoutHandler(SimpleTabLayout simpleTabLayout) {
            weakReference = new WeakReference<>(simpleTabLayout);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            SimpleTabLayout simpleTabLayout = weakReference.get();
            if (simpleTabLayout == null) {
                return;
            }
            switch (msg.what) {
                case MSG_SET_DATA:
                    simpleTabLayout.updateMenuListLayoutByDataList();
                    break;
            }
        }
    }
}
