/*
 * Forwards each error-code result to the wrapped callback and silently drops it when that callback
 * is null, so it can stand wherever a non-null ErrorCallback is expected.
 */
package com.galdarix.uhome.usdk.base.delegate;

import com.galdarix.uhome.usdk.base.api.ErrorCallback;
import com.galdarix.uhome.usdk.base.api.ErrorConst;

/**
 * 包装回调，转发给被代理的回调
 */
@Delegate
public class DelegateCallback implements ErrorCallback {

    /**
     * 回调
     */
    private ErrorCallback callback;

    public DelegateCallback(ErrorCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onCallback(ErrorConst error) {
        if (this.callback != null) {
            this.callback.onCallback(error);
        }
    }

}
