/*
 * Reads one descriptor, found by its service, characteristic and descriptor ids, as a queued
 * request. The descriptor-read callback ends it, answering the bytes under "extra.byte.value" or
 * failing on a non-zero status.
 */
package com.galdarix.uhome.ble.hal.api.gatt.request;

import android.bluetooth.BluetoothGattDescriptor;
import android.os.Bundle;

import com.galdarix.uhome.usdk.base.api.ICallback;

/**
 * Reads a descriptor and answers its bytes ("extra.byte.value").
 */
public class ReadRequest extends BleRequest {
    private final String serviceId;
    private final String characteristicId;
    private final String descriptorId;

    public ReadRequest(String serviceId, String characteristicId, String descriptorId, ICallback<Bundle> callback) {
        super(callback);
        this.serviceId = serviceId;
        this.characteristicId = characteristicId;
        this.descriptorId = descriptorId;
    }

    @Override
    protected boolean start() {
        // If the connection refuses the read, execute fails the request at once instead of waiting
        // for a callback.
        return connection.readDescriptor(uuid(serviceId), uuid(characteristicId), uuid(descriptorId));
    }

    @Override
    public void onDescriptorRead(BluetoothGattDescriptor descriptor, int status, byte[] value) {
        answer(status, value);
    }
}
