package com.galdarix.uhome.config.notify;

/**
 * Hears each step of a BLE config run.
 */
public interface BleConfigProcessListener {
    void notifyBleConfigProcess(int sn, int state, int errNo);
}
