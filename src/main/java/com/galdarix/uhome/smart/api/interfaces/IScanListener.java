package com.galdarix.uhome.smart.api.interfaces;

/**
 * Hears a Wi-Fi scan for devices: its status and the devices it finds and loses.
 */
public interface IScanListener {
    void notifyWifiScanStatus(int status);

    void notifyWifiDeviceAdd(String wifiMac, String softApName, int mainType, int middleType);

    void notifyWifiDeviceDel(String wifiMac);
}
