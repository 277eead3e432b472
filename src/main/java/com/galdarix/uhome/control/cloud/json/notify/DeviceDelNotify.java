/*
 * Notification describing a device removal, with module, device id, an error number and a reason
 * code, mapped by @JsonField; its handler hook yields a DeviceDelHandler, and toString prints all
 * four fields.
 */
package com.galdarix.uhome.control.cloud.json.notify;

import com.galdarix.library.json.annotation.JsonField;
import com.galdarix.uhome.control.cloud.notify.DeviceDelHandler;
import com.galdarix.uhome.usdk.base.dispatch.NotifyHandler;
import com.galdarix.uhome.usdk.base.json.BasicNotify;

public class DeviceDelNotify extends BasicNotify {
    @JsonField(name = "module")
    private String module;

    @JsonField(name = "devId")
    private String devId;

    /**
     * errNo and reason are separate ints, and both hold Java's default of 0 until set.
     */
    @JsonField(name = "errNo")
    private int errNo;

    @JsonField(name = "reason")
    private int reason;

    @Override
    protected NotifyHandler getNotifyHandler() {
        // Builds a new handler on each call.
        return new DeviceDelHandler();
    }

    public String getModule() {
        return module;
    }

    public void setModule(String module) {
        this.module = module;
    }

    public String getDevId() {
        return devId;
    }

    public void setDevId(String devId) {
        this.devId = devId;
    }

    public int getErrNo() {
        return errNo;
    }

    public void setErrNo(int errNo) {
        this.errNo = errNo;
    }

    public int getReason() {
        return reason;
    }

    public void setReason(int reason) {
        this.reason = reason;
    }

    @Override
    public String toString() {
        // String fields are single-quoted and the ints bare.
        return "DeviceDelNotify{" +
                "module='" + module + '\'' +
                ", devId='" + devId + '\'' +
                ", errNo=" + errNo +
                ", reason=" + reason +
                '}';
    }
}
