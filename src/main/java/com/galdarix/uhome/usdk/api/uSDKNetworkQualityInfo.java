package com.galdarix.uhome.usdk.api;

import com.galdarix.uhome.control.base.api.DeviceStateCallback;

/**
 * A device's network quality as its control device reported it.
 */
public class uSDKNetworkQualityInfo {
    private final DeviceStateCallback quality;

    public uSDKNetworkQualityInfo(DeviceStateCallback quality) {
        this.quality = quality;
    }
}
