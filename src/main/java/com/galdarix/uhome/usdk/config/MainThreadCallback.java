package com.galdarix.uhome.usdk.config;

import com.galdarix.uhome.usdk.base.api.ICallback;
import com.galdarix.uhome.usdk.base.api.uSDKError;

/**
 * Proxy class which hold callback and ensure it would execute in main thread.
 * @param <R> The type of callback parameter
 */
public class MainThreadCallback<R> implements ICallback<R> {

    /**
     * Cleared after the first delivery. Whichever of success or failure reaches the main thread
     * first wins, and later calls are dropped.
     */
    protected ICallback<R> delegate;

    /**
     * Create MainThreadCallback with special delegate
     * @param delegate real callback which needs be called
     */
    public MainThreadCallback(ICallback<R> delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onSuccess(R r) {
        // Returns at once; the delegate runs later on the main thread.
        postSuccess(r);
    }

    @Override
    public void onFailure(uSDKError err) {
        postFailure(err);
    }

    private void postSuccess(R r) {
        com.galdarix.library.common.task.MainThreadExecutor.getInstance().runOnMainThread(() -> deliverSuccess(r));
    }

    private void deliverSuccess(Object r) {
        if (delegate == null) {
            return;
        }

        delegate.onSuccess((R)r);
        delegate = null;
    }

    private void postFailure(uSDKError err) {
        com.galdarix.library.common.task.MainThreadExecutor.getInstance().runOnMainThread(() -> deliverFailure(err));
    }

    private void deliverFailure(uSDKError err) {
        if (delegate == null) {
            return;
        }

        delegate.onFailure(err);
        delegate = null;
    }

}
