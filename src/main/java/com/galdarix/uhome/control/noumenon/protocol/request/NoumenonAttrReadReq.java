package com.galdarix.uhome.control.noumenon.protocol.request;

import com.galdarix.library.json.JsonBuilder;
import com.galdarix.library.json.JsonUtil;
import com.galdarix.library.json.annotation.JsonField;
import com.galdarix.uhome.control.base.json.req.DeviceAttrReadReq;

/**
 * Reads an attribute of the TV itself as a device, through the in-process loop-back; from names the side that
 * asks.
 */
public class NoumenonAttrReadReq extends DeviceAttrReadReq {
    @JsonField(name = "from")
    private int from;

    public void setFrom(int from) {
        this.from = from;
    }

    @Override
    public String buildJson() {
        final JsonBuilder json = new JsonBuilder();
        json.put("noumenon_device_attr_read_req", JsonUtil.toJson(this));
        return json.toJsonString();
    }
}
