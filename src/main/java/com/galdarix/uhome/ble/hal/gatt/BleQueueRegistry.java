/*
 * Keeps one BleRequestQueue per device ID inside a process-wide singleton and routes each GATT
 * operation to that device's queue. A queue is created the first time its device is used and stays
 * in the map from then on. A disconnect is not queued; it resets the device's queue at once.
 */
package com.galdarix.uhome.ble.hal.gatt;

import android.os.Bundle;

import com.galdarix.uhome.usdk.base.api.ICallback;

import java.util.HashMap;

public class BleQueueRegistry {
    /**
     * Keyed by device ID. This class never removes an entry, so after a disconnect the same queue
     * and its GattConnection are used again for that device.
     */
    private HashMap<String, BleRequestQueue> queues;

    public static BleQueueRegistry getInstance() {
        return SingletonHolder.instance;
    }

    private BleQueueRegistry() {
        this.queues = new HashMap<>();
    }

    /**
     * Get-or-create. The first call for a device builds its queue, which ties it to the looper of
     * the calling thread; later calls return the same object.
     */
    private BleRequestQueue getQueue(String deviceId) {
        BleRequestQueue queue = queues.get(deviceId);
        if (null == queue) {
            queue = BleRequestQueue.create(deviceId);
            queues.put(deviceId, queue);
        }
        return queue;
    }

    public void enqueueConnect(String deviceId, ICallback<Bundle> callback) {
        getQueue(deviceId).enqueueBundleRequest(callback);
    }

    public void enqueueDisconnect(String deviceId, ICallback<Bundle> callback) {
        // Bypasses ordering: it cancels the in-flight and pending requests, closes the GATT
        // connection, and then reports success.
        getQueue(deviceId).reset(callback);
    }

    public void enqueueDescriptor(String deviceId, String serviceId, String characteristicId, ICallback<Bundle> callback) {
        getQueue(deviceId).enqueueDescriptorRequest(serviceId, characteristicId, callback);
    }

    public void enqueueWrite(String deviceId, String serviceId, String characteristicId, byte[] value, ICallback<Bundle> callback) {
        getQueue(deviceId).enqueueWriteRequest(serviceId, characteristicId, value, callback);
    }

    public void enqueueWriteNoResponse(String deviceId, String serviceId, String characteristicId, byte[] value, ICallback<Bundle> callback) {
        getQueue(deviceId).enqueueWriteNoResponseRequest(serviceId, characteristicId, value, callback);
    }

    /**
     * The descriptor ID is passed through to WriteCharacteristicRequest along with the value.
     */
    public void enqueueWriteCharacteristic(String deviceId, String serviceId, String characteristicId, String descriptorId, byte[] value, ICallback<Bundle> callback) {
        getQueue(deviceId).enqueueWriteCharacteristicRequest(serviceId, characteristicId, descriptorId, value, callback);
    }

    public void enqueueRead(String deviceId, String serviceId, String characteristicId, String descriptorId, ICallback<Bundle> callback) {
        getQueue(deviceId).enqueueReadRequest(serviceId, characteristicId, descriptorId, callback);
    }

    public void enqueueNotify(String deviceId, String serviceId, String characteristicId, ICallback<Bundle> callback) {
        getQueue(deviceId).enqueueNotifyRequest(serviceId, characteristicId, callback);
    }

    public void enqueueIndicate(String deviceId, String serviceId, String characteristicId, ICallback<Bundle> callback) {
        getQueue(deviceId).enqueueIndicateRequest(serviceId, characteristicId, callback);
    }

    /**
     * The instance is created when getInstance first loads this holder class.
     */
    private static class SingletonHolder {
        private static BleQueueRegistry instance = new BleQueueRegistry();
    }

}
