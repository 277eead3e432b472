/*
 * ICallback that forwards onSuccess and onFailure unchanged to the callback given at construction,
 * on whatever thread calls it.
 */
package com.galdarix.uhome.usdk.internal;

import com.galdarix.uhome.usdk.base.api.ICallback;
import com.galdarix.uhome.usdk.base.api.uSDKError;
import com.galdarix.uhome.usdk.base.delegate.Delegate;

@Delegate
public class DelegatingCallback<T> implements ICallback<T> {
    private ICallback<T> delegate;

    public DelegatingCallback(ICallback<T> delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onSuccess(T data) {
        delegate.onSuccess(data);
    }

    @Override
    public void onFailure(uSDKError err) {
        delegate.onFailure(err);
    }
}
