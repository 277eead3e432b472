package com.galdarix.uhome.control.noumenon.protocol.request;

import com.galdarix.library.json.JsonBuilder;
import com.galdarix.library.json.JsonUtil;
import com.galdarix.library.json.annotation.JsonField;
import com.galdarix.uhome.control.base.json.req.DeviceOperReq;

/**
 * Runs an operation on the TV itself as a device, through the in-process loop-back; from names the side that
 * asks.
 */
public class NoumenonOperReq extends DeviceOperReq {
    @JsonField(name = "from")
    private int from;

    public void setFrom(int from) {
        this.from = from;
    }

    @Override
    public String buildJson() {
        final JsonBuilder json = new JsonBuilder();
        json.put("noumenon_device_oper_req", JsonUtil.toJson(this));
        return json.toJsonString();
    }
}
