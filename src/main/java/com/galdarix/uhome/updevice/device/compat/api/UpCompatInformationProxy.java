package com.galdarix.uhome.updevice.device.compat.api;

import com.galdarix.uhome.updevice.entity.UpDeviceInfo;

/**
 * Keeps a compat device's name and IP address for it.
 */
public interface UpCompatInformationProxy {
    String getDeviceName(UpDeviceInfo deviceInfo);

    void setDeviceName(UpDeviceInfo deviceInfo, String name);

    String getDeviceIp(UpDeviceInfo deviceInfo);

    void setDeviceIp(UpDeviceInfo deviceInfo, String deviceIp);
}
