package com.galdarix.uhome.ble.hal.api;

/**
 * The native side's search and link requests. Each (userData1, userData2) pair comes back with
 * the responses of its call.
 */
public interface BleApi {
    void registerScanCallback(long userData1, long userData2);

    void stopSearch();

    void connect(String deviceId, long userData1, long userData2);

    void disconnect(String deviceId, long userData1, long userData2);
}
