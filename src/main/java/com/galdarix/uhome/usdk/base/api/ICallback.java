package com.galdarix.uhome.usdk.base.api;

/**
 * Result of an asynchronous SDK call: exactly one of the two methods is called.
 */
public interface ICallback<T> {
    void onSuccess(T result);

    void onFailure(uSDKError error);
}
