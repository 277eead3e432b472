/*
 * Request for a device's current state that carries only a module, serialized with JsonUtil and
 * wrapped under the key device_get_state_req.
 */
package com.galdarix.uhome.control.base.json.req;

import com.galdarix.library.json.JsonBuilder;
import com.galdarix.library.json.JsonUtil;
import com.galdarix.library.json.annotation.JsonField;

public class DeviceStateReq extends BasicDeviceReq {

    @JsonField(name = "module")
    private String module;

    @Override
    public String buildJson() {
        final JsonBuilder json = new JsonBuilder();
        // The inner object comes from the annotated module field; module is null if setModule is
        // never called.
        json.put("device_get_state_req",
                JsonUtil.toJson(this));
        return json.toJsonString();
    }

    public String getModule() {
        return module;
    }

    public void setModule(String module) {
        this.module = module;
    }

    @Override
    public String toString() {
        return "DeviceStateReq{" +
                super.toString() +
                "module='" + module + '\'' +
                '}';
    }

}
