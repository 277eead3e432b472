/*
 * Relays the toolkit's device-detection events to the listeners attached through the broker,
 * handing each event and the current listener list to the broker's notification object.
 */
package com.galdarix.uhome.updevice.broker.impl;

import com.galdarix.uhome.updevice.entity.UpDeviceBaseInfo;
import com.galdarix.uhome.updevice.toolkit.UpDeviceDetectListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Registered with the toolkit once; relays found, lost and changed devices to every listener
 * attached through the broker.
 */
class DefaultDetectListener implements UpDeviceDetectListener {

    private final DefaultDeviceBroker broker;
    /**
     * Copy-on-write, so events can be delivered while listeners are added or removed on other
     * threads.
     */
    private final List<UpDeviceDetectListener> listeners = new CopyOnWriteArrayList<>();

    DefaultDetectListener(DefaultDeviceBroker broker) {
        this.broker = broker;
    }

    void add(UpDeviceDetectListener listener) {
        // Null listeners, and any listener already present by equals, are ignored, so each one is
        // handed every event once.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    void remove(UpDeviceDetectListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void onFind(List<UpDeviceBaseInfo> baseInfoList) {
        broker.getNotification().notifyDeviceFind(baseInfoList, listeners);
    }

    @Override
    public void onLose(List<UpDeviceBaseInfo> baseInfoList) {
        broker.getNotification().notifyDeviceLose(baseInfoList, listeners);
    }

    @Override
    public void onDeviceListChanged() {
        broker.getNotification().notifyDeviceListChanged(listeners);
    }
}
