/*
 * Builds the JSON for softap_get_config_info_req, whose only declared field is traceId.
 * ConfigProtocol pairs this class with SoftapGetConfigInfoResp.
 */
package com.galdarix.uhome.config.json.req;

import com.galdarix.library.json.JsonBuilder;
import com.galdarix.library.json.JsonConverter;
import com.galdarix.library.json.annotation.JsonField;
import com.galdarix.uhome.usdk.base.json.BasicReq;

/**
 * Asks the device whose access point we are on for its config info.
 */
public class SoftapGetConfigInfoReq extends BasicReq {
    @JsonField(name = "traceId")
    private String traceId;

    public void setTraceId(String traceId) {
        this.traceId = traceId;
    }

    @Override
    public String buildJson() {
        JsonBuilder builder = new JsonBuilder();
        // Nests this object's converted fields under the request name, giving
        // {"softap_get_config_info_req": {..., "traceId": ...}}.
        builder.put("softap_get_config_info_req", JsonConverter.toJson(this));
        return builder.build();
    }
}
