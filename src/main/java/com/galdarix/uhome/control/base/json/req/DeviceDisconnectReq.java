/*
 * Names the module whose device connection is dropped and wraps this object's serialised fields
 * under device_disconnect_req.
 */
package com.galdarix.uhome.control.base.json.req;

import com.galdarix.library.json.JsonBuilder;
import com.galdarix.library.json.JsonUtil;
import com.galdarix.library.json.annotation.JsonField;

/**
 * Disconnects a device of a module.
 */
public class DeviceDisconnectReq extends BasicDeviceReq {
    /**
     * The module name is the only field this class adds to BasicDeviceReq.
     */
    @JsonField(name = "module")
    private String module;

    public void setModule(String module) {
        this.module = module;
    }

    @Override
    public String buildJson() {
        final JsonBuilder json = new JsonBuilder();
        json.put("device_disconnect_req", JsonUtil.toJson(this));
        return json.toJsonString();
    }

    @Override
    public String toString() {
        return "DeviceDisconnectReq{" + super.toString() + ", module=" + module + '}';
    }
}
