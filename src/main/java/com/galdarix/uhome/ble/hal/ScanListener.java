package com.galdarix.uhome.ble.hal;

/**
 * Receives each scan event: code 1 started, 2 stopped, 3 canceled, 4 found, 5 start failed (or an
 * error code), with the device found.
 */
public interface ScanListener {
    void onResp(int code, String address, String name, int rssi, byte[] scanRecord);
}
