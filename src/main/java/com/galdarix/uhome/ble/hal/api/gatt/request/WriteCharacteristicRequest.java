/*
 * Writes bytes to one descriptor of a characteristic as a queued request. The descriptor-write
 * callback ends it, succeeding with a null byte value when the status is zero and failing
 * otherwise.
 */
package com.galdarix.uhome.ble.hal.api.gatt.request;

import android.bluetooth.BluetoothGattDescriptor;
import android.os.Bundle;

import com.galdarix.uhome.usdk.base.api.ICallback;

/**
 * Writes a descriptor of a characteristic and waits for the write response.
 */
public class WriteCharacteristicRequest extends BleRequest {
    private final String serviceId;
    private final String characteristicId;
    private final String descriptorId;
    /**
     * Stored as given and passed to the connection at start, so the array's contents at that
     * moment are what gets written.
     */
    private final byte[] value;

    public WriteCharacteristicRequest(String serviceId, String characteristicId, String descriptorId, byte[] value,
                                      ICallback<Bundle> callback) {
        super(callback);
        this.serviceId = serviceId;
        this.characteristicId = characteristicId;
        this.descriptorId = descriptorId;
        this.value = value;
    }

    @Override
    protected boolean start() {
        return connection.writeDescriptor(uuid(serviceId), uuid(characteristicId), uuid(descriptorId), value);
    }

    /**
     * Any descriptor-write event that arrives while this request is the connection's listener ends
     * it; the descriptor argument is not compared with the requested one.
     */
    @Override
    public void onDescriptorWrite(BluetoothGattDescriptor descriptor, int status) {
        answer(status, null);
    }
}
