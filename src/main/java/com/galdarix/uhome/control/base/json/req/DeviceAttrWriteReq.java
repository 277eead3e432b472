/*
 * Carries one attribute name and its new value, both as strings, and wraps their serialised form
 * under device_attr_write_req. toString appends both to the parent's text for logging.
 */
package com.galdarix.uhome.control.base.json.req;

import com.galdarix.library.json.JsonBuilder;
import com.galdarix.library.json.JsonUtil;
import com.galdarix.library.json.annotation.JsonField;

/**
 * Writes one attribute of a device.
 */
public class DeviceAttrWriteReq extends BasicOpReq {
    @JsonField(name = "name")
    private String name;

    /**
     * This field is a String, so a numeric setting such as 26 is sent as the text "26".
     */
    @JsonField(name = "value")
    private String value;

    public void setName(String name) {
        this.name = name;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public String buildJson() {
        final JsonBuilder json = new JsonBuilder();
        json.put("device_attr_write_req", JsonUtil.toJson(this));
        return json.toJsonString();
    }

    @Override
    public String toString() {
        return "DeviceAttrWriteReq{" + super.toString() + ", name=" + name + ", value=" + value + '}';
    }
}
