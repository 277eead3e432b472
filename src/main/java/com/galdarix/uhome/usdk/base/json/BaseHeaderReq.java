package com.galdarix.uhome.usdk.base.json;

import com.galdarix.library.json.JsonConverter;
import com.galdarix.library.json.JsonObject;

/**
 * A request whose JSON is its fields under the key protocolHeader() names.
 */
public abstract class BaseHeaderReq extends BasicReq {

    protected abstract String protocolHeader();

    @Override
    public String buildJson() {
        JsonObject builder = new JsonObject();
        builder.put(protocolHeader(), JsonConverter.toJson(this));
        return builder.toJsonString();
    }
}
