package com.galdarix.uhome.control.local.api;

/**
 * Receives the data a BLE device sends: its stored history, record by record, and its real-time
 * data.
 */
public interface BleDeviceListener {
    void onHistoryData(String devId, int currentCount, int totalCount, byte[] data);

    void onRealTimeData(String devId, byte[] data);
}
