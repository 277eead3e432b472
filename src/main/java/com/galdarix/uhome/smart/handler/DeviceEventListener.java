package com.galdarix.uhome.smart.handler;

/**
 * Hears the Wi-Fi scan and config notifies through NotifyDispatcher; type as in
 * DeviceMessageListener.
 */
public interface DeviceEventListener {
    void onWifiScanStatus(int status, int type);

    void onWifiDeviceAdded(String wifiMac, String softApName, int mainType, int middleType, int type);

    void onWifiDeviceDeleted(String wifiMac, int type);

    void onCloudStateChanged(int status, int type);

    void onCloudStatus(int result, int type);
}
