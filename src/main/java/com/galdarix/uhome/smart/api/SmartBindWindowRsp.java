/*
 * Pairs a request serial number with a device id string that is null until setDevId runs; unlike
 * the other response types it does not extend BaseSmartRsp, so it carries no result code.
 */
package com.galdarix.uhome.smart.api;

public class SmartBindWindowRsp {
    private int reqSn;
    private String devId;

    public SmartBindWindowRsp(int sn) {
        this.reqSn = sn;
    }

    public int getReqSn() {
        return reqSn;
    }

    public void setReqSn(int reqSn) {
        this.reqSn = reqSn;
    }

    public String getDevId() {
        return devId;
    }

    public void setDevId(String devId) {
        this.devId = devId;
    }

    @Override
    public String toString() {
        return "SmartBindWindowRsp{" +
                "mReqSn=" + reqSn +
                ", mDevId=" + devId +
                '}';
    }
}
