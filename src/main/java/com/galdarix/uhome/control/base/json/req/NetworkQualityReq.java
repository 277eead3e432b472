/*
 * Adds no fields of its own. The request is what BasicOpReq carries, serialised by JsonUtil and
 * wrapped under device_get_net_quality_req.
 */
package com.galdarix.uhome.control.base.json.req;

import com.galdarix.library.json.JsonBuilder;
import com.galdarix.library.json.JsonUtil;

/**
 * Asks for a device's network quality.
 */
public class NetworkQualityReq extends BasicOpReq {
    @Override
    public String buildJson() {
        final JsonBuilder json = new JsonBuilder();
        json.put("device_get_net_quality_req", JsonUtil.toJson(this));
        return json.toJsonString();
    }
}
