/*
 * Wraps a QR-scan bind callback so its image, success and failure callbacks run on the main
 * thread. Each method checks the current Looper and calls the wrapped callback directly when
 * already on the main thread; otherwise it posts a task that makes the same call.
 */
package com.galdarix.uhome.usdk.bind;

import android.graphics.Bitmap;
import android.os.Looper;

import com.galdarix.library.common.task.MainThreadExecutor;
import com.galdarix.uhome.usdk.api.uSDKDevice;
import com.galdarix.uhome.usdk.base.api.uSDKError;

/**
 * 在主线程回调封装
 */
final class MainThreadQrCallback implements
                                IBindByCameraScanQRCodeCallback {
    
    /**
     * None of the methods check this for null before using it.
     */
    private IBindByCameraScanQRCodeCallback callback;
    
    /**
     * 原则上不允许传入null
     */
    MainThreadQrCallback(IBindByCameraScanQRCodeCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onQRCodeImageCallback(final Bitmap bitmap) {
        // On the main thread the call is synchronous. From any other thread this returns before
        // the callback runs.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            MainThreadExecutor.getInstance().runOnMainThread(() -> deliverQrImage(bitmap));
        } else {
            callback.onQRCodeImageCallback(bitmap);
        }
    }

    /**
     * Target of the posted task. It delivers the same bitmap captured when the task was posted.
     */
    private void deliverQrImage(Bitmap bitmap) {
        callback.onQRCodeImageCallback(bitmap);
    }

    @Override
    public void onSuccess(uSDKDevice device) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            MainThreadExecutor.getInstance().runOnMainThread(() -> deliverSuccess(device));
        } else {
            callback.onSuccess(device);
        }
    }

    private void deliverSuccess(uSDKDevice device) {
        callback.onSuccess(device);
    }

    @Override
    public void onFailure(uSDKError error) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            MainThreadExecutor.getInstance().runOnMainThread(() -> deliverFailure(error));
        } else {
            callback.onFailure(error);
        }
    }

    private void deliverFailure(uSDKError error) {
        callback.onFailure(error);
    }
}
