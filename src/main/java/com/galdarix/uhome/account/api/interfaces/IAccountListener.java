package com.galdarix.uhome.account.api.interfaces;

import com.galdarix.uhome.account.model.RespCommonModel;

/**
 * Outcome of an account/UWS request: the server's success, its refusal (retCode/retInfo), or a
 * failure of the HTTP call itself.
 */
public interface IAccountListener<T> {
    void onResponseSuccess(T result);

    void onResponseFailed(RespCommonModel result);

    void onHttpError(RespCommonModel result);
}
