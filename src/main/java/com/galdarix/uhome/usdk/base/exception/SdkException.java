/*
 * Checked exception that carries a uSDKError; its message is the error's toString, or empty when
 * the error is null, in which case getError also returns null.
 */
package com.galdarix.uhome.usdk.base.exception;

import com.galdarix.uhome.usdk.base.api.uSDKError;

/**
 * SDK异常
 *
 */
public class SdkException extends Exception {
    private final uSDKError error;

    public SdkException(uSDKError error) {
        super(error == null ? "" : error.toString());
        this.error = error;
    }

    public uSDKError getError() {
        return error;
    }
}
