package com.galdarix.uhome.updevice.device.compat.api;

/**
 * What a compat device is doing, as the cards show it.
 */
public enum UpDeviceStatus {
    OFFLINE, ALARM, RUNNING, STANDBY
}
