package com.galdarix.uhome.control.base.json.resp;

import com.galdarix.library.json.annotation.JsonField;

/**
 * device_attr_read_resp: the value read, and the trace code and spans.
 */
public class DeviceAttrReadResp extends DeviceAttrWriteResp {
    @JsonField(name = "value")
    private String value;

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        return "DeviceAttrReadResp{" + super.toString() + ", value=" + value + '}';
    }
}
