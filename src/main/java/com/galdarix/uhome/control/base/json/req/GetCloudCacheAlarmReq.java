package com.galdarix.uhome.control.base.json.req;

import com.galdarix.library.json.JsonBuilder;
import com.galdarix.library.json.JsonUtil;

/**
 * Asks for the alarms the cloud keeps of a device; they come as device_alarm_notify.
 */
public class GetCloudCacheAlarmReq extends BasicOpReq {
    @Override
    public String buildJson() {
        final JsonBuilder json = new JsonBuilder();
        json.put("cloud_get_cache_alarm_req", JsonUtil.toJson(this));
        return json.toJsonString();
    }
}
