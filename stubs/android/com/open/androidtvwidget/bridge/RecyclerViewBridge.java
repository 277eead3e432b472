package com.open.androidtvwidget.bridge;

import android.view.View;

/**
 * STAND-IN for AndroidTVWidget's RecyclerViewBridge (not served by any registry): marks the focused item of a
 * RecyclerViewTV by scaling it up, and scales an item that lost the focus back.
 */
public class RecyclerViewBridge {
    private static final int DURATION_MS = 150;

    public void setFocusView(View view, float scale) {
        if (view != null) {
            view.animate().scaleX(scale).scaleY(scale).setDuration(DURATION_MS).start();
        }
    }

    public void setUnFocusView(View view) {
        if (view != null) {
            view.animate().scaleX(1f).scaleY(1f).setDuration(DURATION_MS).start();
        }
    }
}
