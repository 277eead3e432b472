package com.galdarix.uhome.usdk.base.dispatch;

/**
 * Told of the Bluetooth state the native layer reports.
 */
public interface BtStateListener {
    void notifyBtStateChanged(int state);
}
