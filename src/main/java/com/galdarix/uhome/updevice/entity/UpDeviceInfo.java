package com.galdarix.uhome.updevice.entity;

/**
 * A device's base info with its extras.
 */
public interface UpDeviceInfo extends UpDeviceBaseInfo, UpDeviceExtras {
    void updateInfo(UpDeviceInfo updateInfo);

    UpDeviceInfo cloneForSubDev(UpDeviceBaseInfo subBase);
}
