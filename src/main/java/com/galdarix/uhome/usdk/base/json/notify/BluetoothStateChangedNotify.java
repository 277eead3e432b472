/*
 * Carries the Bluetooth state number from a bluetooth_state_notify and names BluetoothStateHandler
 * as the handler for it.
 */
package com.galdarix.uhome.usdk.base.json.notify;

import com.galdarix.library.json.annotation.JsonField;
import com.galdarix.uhome.usdk.base.dispatch.BluetoothStateHandler;
import com.galdarix.uhome.usdk.base.dispatch.NotifyHandler;
import com.galdarix.uhome.usdk.base.json.BasicNotify;

/**
 * bluetooth_state_notify: the phone's Bluetooth state changed.
 */
public class BluetoothStateChangedNotify extends BasicNotify {
    @JsonField(name = "state")
    private int state;

    public int getState() {
        return state;
    }

    @Override
    protected NotifyHandler getNotifyHandler() {
        // A new handler is made on each call rather than one being kept.
        return new BluetoothStateHandler();
    }

    @Override
    public String toString() {
        return "BluetoothStateChangedNotify{state=" + state + '}';
    }
}
