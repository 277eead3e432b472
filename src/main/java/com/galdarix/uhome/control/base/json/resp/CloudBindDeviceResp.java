package com.galdarix.uhome.control.base.json.resp;

import com.galdarix.uhome.usdk.base.json.BasicResp;

/**
 * cloud_bind_device_resp: its error number only.
 */
public class CloudBindDeviceResp extends BasicResp {
}
