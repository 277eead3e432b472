/*
 * Wraps one ICallback so that an API result reaches it on the main thread, at most once.
 * deliverResult and deliverError both go through postDelivery, which queues deliver on
 * MainThreadExecutor. deliver then picks onSuccess or onFailure and drops the callback.
 */
package com.galdarix.uhome.usdk.api.dispatch;

import com.galdarix.library.common.task.MainThreadExecutor;
import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.api.ICallback;
import com.galdarix.uhome.usdk.base.api.uSDKError;

/**
 * 分发接口的回调结果到主线程
 */
public class CallbackDispatcher<T> {
    private ICallback<T> callback;

    public CallbackDispatcher(ICallback<T> callback) {
        this.callback = callback;
    }

    /**
     * 分发API最终结果
     */
    public void deliverResult(uSDKError error, T data) {
        postDelivery(error, data);
    }

    /**
     * 分发错误结果
     */
    public void deliverError(uSDKError error) {
        postDelivery(error, null);
    }


    /**
     * 是否包含有回调
     */
    public boolean hasCallback() {
        return null != callback;
    }

    /**
     * The values are captured as finals so the queued Runnable can read them later on the main
     * thread.
     */
    private void postDelivery(final uSDKError error, final T data) {
        MainThreadExecutor.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                deliver(error, data);
            }
        });
    }

    @SuppressWarnings("unchecked")
    private void deliver(uSDKError err, Object result) {
        if (null == callback) {
            return;
        }
        // Only an error matching RET_USDK_OK counts as success. Any other code goes to onFailure,
        // even when deliverResult also carried data.
        if (err.matches(ErrorConst.RET_USDK_OK)) {
            callback.onSuccess((T) result);
        } else {
            callback.onFailure(err);
        }
        // Clearing the reference turns every later delivery into a no-op and makes hasCallback
        // return false.
        callback = null;
    }
}
