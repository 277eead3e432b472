/*
 * Builds a smart-layer operation response for a request serial number; the setters write into it,
 * and getResponse hands that same instance to the smart layer.
 */
package com.galdarix.uhome.usdk.api;

import java.util.ArrayList;

public class USmartOpResponse {

    private com.galdarix.uhome.smart.api.SmartOpRsp response;

    public USmartOpResponse(int reqSn) {
        response = new com.galdarix.uhome.smart.api.SmartOpRsp(reqSn);
    }

    public void setPairList(ArrayList<USmartPair> pairList) {
        // A null list becomes an empty list in toSmartPairs, so the wrapped response is not given
        // null here.
        response.setPairList(DeviceListUtils.toSmartPairs(pairList));
    }

    public void setResult(int result) {
        response.setResult(result);
    }

    public com.galdarix.uhome.smart.api.SmartOpRsp getResponse() {
        return response;
    }

    @Override
    public String toString() {
        return "USmartOpRsp{ReqSn=" + response.getReqSn() +
                ",Result=" + response.getResult() +
                ",PairList=" + response.getPairList() + "}";
    }

}
