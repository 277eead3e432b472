package com.open.androidtvwidget.leanback.recycle;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

/**
 * STAND-IN for AndroidTVWidget's RecyclerViewTV (not served by any registry): a RecyclerView that tells an
 * OnItemListener which item takes the focus, and can scroll the focused item to the middle.
 */
public class RecyclerViewTV extends RecyclerView {

    public interface OnItemListener {
        /** The item that loses the selection. */
        void onItemPreSelected(RecyclerViewTV parent, View itemView, int position);

        void onItemSelected(RecyclerViewTV parent, View itemView, int position);

        /** The selected item after a scroll came to rest, so that a focus frame can follow it. */
        void onReviseFocusFollow(RecyclerViewTV parent, View itemView, int position);
    }

    private OnItemListener mOnItemListener;
    private boolean mSelectedItemCentered;
    private View mSelectedItem;

    public RecyclerViewTV(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnItemListener(OnItemListener listener) {
        mOnItemListener = listener;
    }

    public void setSelectedItemAtCentered(boolean centered) {
        mSelectedItemCentered = centered;
    }

    @Override
    public void requestChildFocus(View child, View focused) {
        super.requestChildFocus(child, focused);
        if (mSelectedItemCentered) {
            // from where the item is now, which replaces the scroll that only brought it on screen
            int dx = getLayoutManager().canScrollHorizontally()
                    ? child.getLeft() + child.getWidth() / 2 - getWidth() / 2 : 0;
            int dy = getLayoutManager().canScrollVertically()
                    ? child.getTop() + child.getHeight() / 2 - getHeight() / 2 : 0;
            if (dx != 0 || dy != 0) {
                smoothScrollBy(dx, dy);
            }
        }
        if (mOnItemListener != null) {
            if (mSelectedItem != null) {
                mOnItemListener.onItemPreSelected(this, mSelectedItem, getChildAdapterPosition(mSelectedItem));
            }
            mOnItemListener.onItemSelected(this, child, getChildAdapterPosition(child));
        }
        mSelectedItem = child;
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state == SCROLL_STATE_IDLE && mOnItemListener != null && mSelectedItem != null
                && mSelectedItem.getParent() == this) {
            mOnItemListener.onReviseFocusFollow(this, mSelectedItem, getChildAdapterPosition(mSelectedItem));
        }
    }
}
