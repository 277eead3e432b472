package com.galdarix.uhome.usdk.base.api;

/**
 * Result of an asynchronous SDK call that only reports an error code (RET_USDK_OK on success).
 */
public interface ErrorCallback {
    void onCallback(ErrorConst error);
}
