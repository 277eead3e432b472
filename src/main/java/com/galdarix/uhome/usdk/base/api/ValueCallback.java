package com.galdarix.uhome.usdk.base.api;

/**
 * Result of an asynchronous call that yields a value or an error code.
 */
public interface ValueCallback<T> {
    void onSuccess(T value);

    void onError(ErrorConst error);
}
