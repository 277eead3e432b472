/*
 * Holds a BaseSmartRsp created for a request serial number and lets callback code set its result.
 * getResponse hands out that same object, which SmartClient's write adapter returns to the client.
 */
package com.galdarix.uhome.usdk.api;

import com.galdarix.uhome.smart.api.BaseSmartRsp;

public class SmartResponseHolder {

    private BaseSmartRsp response;

    public SmartResponseHolder(int ReqSn) {
        response = new BaseSmartRsp(ReqSn);
    }

    public void setResult(int result) {
        response.setResult(result);
    }

    public int getResult() {
        return response.getResult();
    }

    public BaseSmartRsp getResponse() {
        return response;
    }

    @Override
    public String toString() {
        return "UBaseSmartRsp{" +
                "ReqSn=" + response.getReqSn() +
                ",Result=" + response.getResult() +
                "}";
    }
}
