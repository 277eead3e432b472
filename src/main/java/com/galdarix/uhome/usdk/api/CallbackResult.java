package com.galdarix.uhome.usdk.api;

import com.galdarix.uhome.usdk.base.api.uSDKError;

/**
 * Mutable holder for an async outcome. Error and result are set independently, and neither is
 * checked against the other.
 */
public class CallbackResult<RESULT> {

    private uSDKError error;

    private RESULT result;

    public void setError(uSDKError error) {
        this.error = error;
    }

    public uSDKError getError() {
        return error;
    }

    public RESULT getResult() {
        return result;
    }

    public void setResult(RESULT result) {
        this.result = result;
    }

}
