package com.galdarix.uhome.usdk.base.api;

import java.util.HashMap;
import java.util.Map;

/**
 * Mutable holder for an async outcome. Error and result are set independently, and neither is
 * checked against the other. getData/setData are other names for the result; extras carry
 * values beside it.
 */
public class CallbackResult<RESULT> {

    private uSDKError error;

    private RESULT result;

    private Map<String, Object> extras;

    public CallbackResult() {
    }

    public CallbackResult(uSDKError error) {
        this.error = error;
    }

    public void setError(uSDKError error) {
        this.error = error;
    }

    public void setError(ErrorConst error) {
        this.error = error == null ? null : error.toError();
    }

    public uSDKError getError() {
        return error;
    }

    /**
     * The error as an ErrorConst, null when no error is set.
     */
    public ErrorConst getErrorConst() {
        return error == null ? null : ErrorConst.getErrorConstById(error.getCode());
    }

    public RESULT getResult() {
        return result;
    }

    public void setResult(RESULT result) {
        this.result = result;
    }

    public RESULT getData() {
        return result;
    }

    public void setData(RESULT data) {
        this.result = data;
    }

    public void putExtra(String key, Object value) {
        if (extras == null) {
            extras = new HashMap<>();
        }
        extras.put(key, value);
    }

    public Object getExtra(String key) {
        return extras == null ? null : extras.get(key);
    }

}
