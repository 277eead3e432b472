package com.galdarix.uhome.control.base.json.resp;

import com.galdarix.uhome.usdk.base.json.BasicResp;

/**
 * cloud_get_cache_alarm_resp: its error number only.
 */
public class GetCloudCacheAlarmResp extends BasicResp {
}
