package com.galdarix.uhome.ble.hal;

/**
 * Receives a device's link state changes: 2 once its services are ready, 0 when it is closed.
 */
public interface ConnectStateListener {
    void onConnectStateChanged(String address, int state);
}
