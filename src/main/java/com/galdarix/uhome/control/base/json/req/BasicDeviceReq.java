/*
 * Adds the devId field to the request base for requests about one device. Subclasses such as
 * BasicOpReq build on it, and toString nests BasicReq's text inside its own.
 */
package com.galdarix.uhome.control.base.json.req;

import com.galdarix.library.json.annotation.JsonField;
import com.galdarix.uhome.usdk.base.json.BasicReq;

/**
 * A request about one device.
 */
public abstract class BasicDeviceReq extends BasicReq {
    @JsonField(name = "devId")
    private String devId;

    public String getDevId() {
        return devId;
    }

    public void setDevId(String devId) {
        this.devId = devId;
    }

    @Override
    public String toString() {
        return "BasicDeviceReq{" + super.toString() + ", devId=" + devId + '}';
    }
}
