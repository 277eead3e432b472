/*
 * Holds one binding report as six fields, each tied by @JsonField to a JSON key of the same name,
 * so the JSON library can fill it and the getters and setters read or replace it.
 * SlaveDeviceBindInfo carries one of these under its bindingReport key.
 */
package com.galdarix.uhome.control.cloud.json.notify;

import com.galdarix.library.json.annotation.JsonField;

public class BindingReport {
    @JsonField(name = "dev")
    private String dev;

    @JsonField(name = "bindSn")
    private String bindSn;

    /**
     * Starts at Java's default of 0 until something sets it, so 0 is also what an object built
     * without this value reports.
     */
    @JsonField(name = "errNo")
    private int errNo;

    @JsonField(name = "upid")
    private String upid;

    @JsonField(name = "upCodeT")
    private String upCodeT;

    @JsonField(name = "status")
    private int status;

    public String getDev() {
        return dev;
    }

    public void setDev(String dev) {
        this.dev = dev;
    }

    public String getBindSn() {
        return bindSn;
    }

    public void setBindSn(String bindSn) {
        this.bindSn = bindSn;
    }

    public int getErrNo() {
        return errNo;
    }

    public void setErrNo(int errNo) {
        this.errNo = errNo;
    }

    public String getUpid() {
        return upid;
    }

    public void setUpid(String upid) {
        this.upid = upid;
    }

    public String getUpCodeT() {
        return upCodeT;
    }

    public void setUpCodeT(String upCodeT) {
        this.upCodeT = upCodeT;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    @Override
    public String toString() {
        // String fields are printed in single quotes and the two int fields bare, so a null string
        // shows as 'null'.
        return "BindingReport{" +
                "dev='" + dev + '\'' +
                ", bindSn='" + bindSn + '\'' +
                ", errNo=" + errNo +
                ", upid='" + upid + '\'' +
                ", upCodeT='" + upCodeT + '\'' +
                ", status=" + status +
                '}';
    }
}
