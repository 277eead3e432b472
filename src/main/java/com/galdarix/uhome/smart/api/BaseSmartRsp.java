/*
 * Holds a request serial number fixed at construction and an integer result that stays 0 until
 * setResult is called; SmartOpRsp and SmartReadRsp extend it.
 */
package com.galdarix.uhome.smart.api;

public class BaseSmartRsp {
    private int reqSn;
    private int result;

    public BaseSmartRsp(int sn) {
        this.reqSn = sn;
    }

    public int getReqSn() {
        return reqSn;
    }

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    @Override
    public String toString() {
        return "BaseSmartRsp{" +
                ", mReqSn=" + reqSn +
                ", mResult=" + result +
                '}';
    }
}
