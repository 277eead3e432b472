/*
 * Forwards onCallback to the wrapped IuSDKCallback. With a null callback every call is a no-op
 * instead of failing.
 */
package com.galdarix.uhome.usdk.internal;

import com.galdarix.uhome.usdk.api.interfaces.IuSDKCallback;
import com.galdarix.uhome.usdk.api.uSDKErrorConst;

class UsdkCallbackDelegate implements IuSDKCallback {

    private IuSDKCallback delegate;

    UsdkCallbackDelegate(IuSDKCallback cb) {
        this.delegate = cb;
    }

    @Override
    public void onCallback(uSDKErrorConst err) {
        if (null != delegate) {
            delegate.onCallback(err);
        }
    }
}
