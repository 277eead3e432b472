/*
 * Base IBindCallback for binders that need only success and failure: unhandled notifications are
 * logged rather than thrown, and onQRCodeImage is an empty hook.
 */
package com.galdarix.uhome.usdk.bind;

import android.graphics.Bitmap;

import com.galdarix.library.common.logger.uSDKLogger;

/**
 * 绑定结果回调
 */

public abstract class DefaultBindCallback<R> implements IBindCallback<R> {
    @Override
    public void switchNetworkNotify() {
        // The exception is created only to build a log message and is never thrown.
        uSDKLogger.d(new RuntimeException("not switchNetworkNotify").toString());
    }

    @Override
    public void notifyProgress(BindProgress bindProgress, String uplusID, String note) {
        uSDKLogger.d(new RuntimeException("not notifyProgress").toString());
    }

    public void onQRCodeImage(Bitmap bitmap) {

    }
}
