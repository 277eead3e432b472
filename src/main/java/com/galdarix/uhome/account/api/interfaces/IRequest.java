package com.galdarix.uhome.account.api.interfaces;

import com.galdarix.uhome.account.model.ReqModel;

/**
 * Sends one account/UWS request and reports its outcome to the listener.
 */
public interface IRequest {
    void httpsPost(ReqModel req, IAccountListener callback);

    void httpsDelete(ReqModel req, IAccountListener callback);

    void httpsGet(ReqModel req, IAccountListener callback);

    void sendRequestPic(ReqModel req, IAccountListener callback);

    void httpsPostBody(ReqModel req, IAccountListener callback);
}
