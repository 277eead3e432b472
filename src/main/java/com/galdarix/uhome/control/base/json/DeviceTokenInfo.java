package com.galdarix.uhome.control.base.json;

import com.galdarix.library.json.annotation.JsonField;

/**
 * A device token the cloud holds for the user.
 */
public class DeviceTokenInfo {
    @JsonField(name = "deviceId")
    private String deviceId;

    public String getDeviceId() {
        return deviceId;
    }
}
