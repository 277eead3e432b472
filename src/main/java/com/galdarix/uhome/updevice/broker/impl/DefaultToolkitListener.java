/*
 * Relays toolkit state changes, with the protocol they concern, to the listeners attached through
 * the broker by handing both to the broker's notification object.
 */
package com.galdarix.uhome.updevice.broker.impl;

import com.galdarix.uhome.updevice.toolkit.UpDeviceToolkitListener;
import com.galdarix.uhome.updevice.toolkit.UpDeviceToolkitState;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Registered with the toolkit once; relays its state changes to every listener attached through
 * the broker.
 */
class DefaultToolkitListener implements UpDeviceToolkitListener {

    private final DefaultDeviceBroker broker;
    /**
     * Copy-on-write, so a state change can be relayed while listeners are added or removed on
     * other threads.
     */
    private final List<UpDeviceToolkitListener> listeners = new CopyOnWriteArrayList<>();

    DefaultToolkitListener(DefaultDeviceBroker broker) {
        this.broker = broker;
    }

    void add(UpDeviceToolkitListener listener) {
        // Nulls, and listeners already present by equals, are skipped.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    void remove(UpDeviceToolkitListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void onStateChange(String protocol, UpDeviceToolkitState state) {
        broker.getNotification().notifyToolkitStateChange(protocol, state, listeners);
    }
}
