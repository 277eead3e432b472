package com.galdarix.uhome.control.noumenon.protocol.request;

import com.galdarix.library.json.JsonBuilder;
import com.galdarix.library.json.JsonUtil;
import com.galdarix.library.json.annotation.JsonField;
import com.galdarix.uhome.control.base.json.req.BasicDeviceReq;

/**
 * Connects (type 0) or disconnects (type 1) the TV itself as a device, through the in-process
 * loop-back; from names the side that asks.
 */
public class NoumenonConnectReq extends BasicDeviceReq {
    @JsonField(name = "type")
    private int type;

    @JsonField(name = "from")
    private int from;

    public void setType(int type) {
        this.type = type;
    }

    public void setFrom(int from) {
        this.from = from;
    }

    @Override
    public String buildJson() {
        final JsonBuilder json = new JsonBuilder();
        json.put("noumenon_device_req", JsonUtil.toJson(this));
        return json.toJsonString();
    }
}
