package com.galdarix.uhome.config.exception;

import com.galdarix.uhome.usdk.base.api.uSDKError;

/**
 * A config parameter that was refused, with the error to report for it.
 */
public class ConfigParamException extends IllegalArgumentException {
    private final uSDKError error;

    public ConfigParamException(uSDKError error, String message) {
        super(message);
        this.error = error;
    }

    public uSDKError getError() {
        return error;
    }
}
