package com.open.androidtvwidget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * STAND-IN for AndroidTVWidget's ReflectItemView (not served by any registry): a focusable, clickable row frame, here
 * without the mirrored reflection the library draws under it.
 */
public class ReflectItemView extends FrameLayout {

    public ReflectItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFocusable(true);
        setClickable(true);
    }
}
