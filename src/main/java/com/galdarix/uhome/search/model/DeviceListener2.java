package com.galdarix.uhome.search.model;

/**
 * Hears of the devices the router's Wi-Fi scan sees appear and disappear.
 */
@Deprecated
public interface DeviceListener2 {
    void onDeviceFound(ScanDevice device);

    void onDeviceLost(ScanDevice device);
}
