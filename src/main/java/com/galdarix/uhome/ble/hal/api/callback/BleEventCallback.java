package com.galdarix.uhome.ble.hal.api.callback;

/**
 * The native side's listeners for the adapter's state and a device's link state; (0, 0) removes
 * the listener.
 */
public interface BleEventCallback {
    void registerBleStateListener(long userData1, long userData2);

    void registerConnectStateListener(String deviceId, long userData1, long userData2);
}
