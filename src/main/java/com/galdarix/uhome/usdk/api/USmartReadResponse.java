/*
 * Wraps a smart-layer read response created for a request serial number; the setters write into
 * it, and getResponse returns that same instance.
 */
package com.galdarix.uhome.usdk.api;

public class USmartReadResponse {

    private com.galdarix.uhome.smart.api.SmartReadRsp response;

    public USmartReadResponse(int reqSn) {
        response = new com.galdarix.uhome.smart.api.SmartReadRsp(reqSn);
    }

    public void setValue(String value) {
        response.setValue(value);
    }

    public void setResult(int result) {
        response.setResult(result);
    }

    public com.galdarix.uhome.smart.api.SmartReadRsp getResponse() {
        return response;
    }

    @Override
    public String toString() {
        return "USmartReadRsp{ReqSn=" + response.getReqSn() +
                ",Value=" + response.getValue() +
                ",Result=" + response.getResult() + "}";
    }
}
