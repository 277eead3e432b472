/*
 * Carries the bind information as a single string taken from the info key, beside what BasicResp
 * holds. toString appends it for logging.
 */
package com.galdarix.uhome.control.base.json.resp;

import com.galdarix.library.json.annotation.JsonField;
import com.galdarix.uhome.usdk.base.json.BasicResp;

/**
 * device_get_bind_info_resp: the device's bind information.
 */
public class DeviceBindInfoResp extends BasicResp {
    @JsonField(name = "info")
    private String info;

    public String getInfo() {
        return info;
    }

    @Override
    public String toString() {
        return "DeviceBindInfoResp{" + super.toString() + ", info=" + info + '}';
    }
}
