package com.galdarix.uhome.updevice.broker.impl;

import com.galdarix.uhome.updevice.common.UpDeviceCarrier;

import java.util.List;

/**
 * Keeps members by device id for its broker; each member once, null ignored.
 */
class DefaultBrokerHolder<T> {

    private final DefaultDeviceBroker broker;
    private final UpDeviceCarrier<T> carrier = new UpDeviceCarrier<>();

    DefaultBrokerHolder(DefaultDeviceBroker broker) {
        this.broker = broker;
    }

    DefaultDeviceBroker getBroker() {
        return broker;
    }

    synchronized void put(String deviceId, T member) {
        carrier.put(deviceId, member);
    }

    /**
     * A copy; empty when the device has none.
     */
    synchronized List<T> get(String deviceId) {
        return carrier.get(deviceId);
    }

    synchronized void remove(String deviceId, T member) {
        List<T> rest = carrier.get(deviceId);
        rest.remove(member);
        carrier.clear(deviceId);
        for (T each : rest) {
            carrier.put(deviceId, each);
        }
    }

    synchronized boolean isEmpty(String deviceId) {
        return carrier.get(deviceId).isEmpty();
    }
}
