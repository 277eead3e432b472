package com.galdarix.uhome.ble.hal;

/**
 * Receives the Bluetooth adapter's state changes (BluetoothAdapter.STATE_*).
 */
public interface StateListener {
    void onStateChanged(int oldState, int newState);
}
