package com.galdarix.uhome.config.json.req;

import com.galdarix.library.json.JsonBuilder;
import com.galdarix.library.json.JsonConverter;
import com.galdarix.uhome.usdk.base.json.BasicReq;

/**
 * Asks the device on our access point why its last SmartLink config failed.
 */
public class ConfigGetSmartlinkErrNoReq extends BasicReq {

    @Override
    public String buildJson() {
        JsonBuilder builder = new JsonBuilder();
        builder.put("config_get_smartlink_errno_req", JsonConverter.toJson(this));
        return builder.build();
    }
}
