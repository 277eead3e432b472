/*
 * Reads one characteristic as a queued request. start issues the read, and the characteristic-read
 * callback ends the request: it answers the bytes under "extra.byte.value", or fails when the
 * status is non-zero.
 */
package com.galdarix.uhome.ble.hal.api.gatt.request;

import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Bundle;

import com.galdarix.uhome.usdk.base.api.ICallback;

/**
 * Reads a characteristic and answers its bytes ("extra.byte.value").
 */
public class DescriptorRequest extends BleRequest {
    private final String serviceId;
    private final String characteristicId;

    public DescriptorRequest(String serviceId, String characteristicId, ICallback<Bundle> callback) {
        super(callback);
        this.serviceId = serviceId;
        this.characteristicId = characteristicId;
    }

    @Override
    protected boolean start() {
        // Null ids become null UUIDs; if this returns false, execute fails the request with
        // ERR_INTERNAL.
        return connection.readCharacteristic(uuid(serviceId), uuid(characteristicId));
    }

    @Override
    public void onCharacteristicRead(BluetoothGattCharacteristic characteristic, int status, byte[] value) {
        answer(status, value);
    }
}
