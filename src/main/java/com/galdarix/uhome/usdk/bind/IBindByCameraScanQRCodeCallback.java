package com.galdarix.uhome.usdk.bind;

import android.graphics.Bitmap;

import com.galdarix.uhome.usdk.api.uSDKDevice;
import com.galdarix.uhome.usdk.base.api.uSDKError;

/**
 * Result of a bind through a camera that scans a QR code, and the QR code image to show it.
 */
public interface IBindByCameraScanQRCodeCallback {
    void onSuccess(uSDKDevice device);

    void onFailure(uSDKError error);

    void onQRCodeImageCallback(Bitmap bitmap);
}
