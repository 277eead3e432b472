package com.galdarix.uhome.usdk.api.interfaces;

import com.galdarix.uhome.usdk.api.uSDKErrorConst;

/**
 * Result of an SDK call that returns data: the data, or the error.
 */
public interface IuSDKResultCallback<T> {
    void onSuccess(T result);

    void onFail(uSDKErrorConst error);
}
