package com.galdarix.uhome.config.json.req;

import com.galdarix.library.json.JsonBuilder;
import com.galdarix.library.json.JsonConverter;
import com.galdarix.library.json.annotation.JsonField;
import com.galdarix.uhome.usdk.base.json.BasicReq;

/**
 * Waits for the rx ack of a device configured without password: its id, its type id and how long
 * to wait, in seconds.
 */
public class NoPasswordRxAckReq extends BasicReq {
    @JsonField(name = "devId")
    private String devId;

    @JsonField(name = "typeId")
    private String typeId;

    @JsonField(name = "timeout")
    private int timeout;

    public String getDevId() {
        return devId;
    }

    public void setDevId(String devId) {
        this.devId = devId;
    }

    public String getTypeId() {
        return typeId;
    }

    public void setTypeId(String typeId) {
        this.typeId = typeId;
    }

    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    @Override
    public String buildJson() {
        JsonBuilder builder = new JsonBuilder();
        builder.put("no_password_rx_ack_req", JsonConverter.toJson(this));
        return builder.build();
    }
}
