package com.galdarix.uhome.control.base.json.req;

import com.galdarix.library.json.JsonBuilder;
import com.galdarix.library.json.JsonUtil;

/**
 * Asks for the attributes the cloud keeps of a device; they come as device_attr_notify.
 */
public class GetCloudCachePropertyReq extends BasicOpReq {
    @Override
    public String buildJson() {
        final JsonBuilder json = new JsonBuilder();
        json.put("cloud_get_cache_property_req", JsonUtil.toJson(this));
        return json.toJsonString();
    }
}
