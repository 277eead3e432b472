/*
 * Receives either the parsed result together with the raw body text, or the failure.
 */
package com.galdarix.uhome.tvupcloud;

public interface UpCloudResponseCallback<T extends BaseResponse> {

    void onFailure(Throwable errorMsg);

    void onSuccess(T rep, String result);
}
