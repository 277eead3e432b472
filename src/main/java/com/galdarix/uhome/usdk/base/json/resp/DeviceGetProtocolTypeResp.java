package com.galdarix.uhome.usdk.base.json.resp;

import com.galdarix.uhome.usdk.base.json.BasicResp;

/**
 * device_get_protocol_type_resp: 1 is the standard protocol, anything else the SixID one.
 */
public class DeviceGetProtocolTypeResp extends BasicResp {
    private int deviceProtocolType;

    public int getDeviceProtocolType() {
        return deviceProtocolType;
    }

    @Override
    public String toString() {
        return "DeviceGetProtocolTypeResp{" + super.toString() + ", deviceProtocolType=" + deviceProtocolType + '}';
    }
}
