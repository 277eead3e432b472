/*
 * Writes bytes to one characteristic as a queued request and ends on the characteristic-write
 * callback. WriteNoResponseRequest reuses these fields and overrides start.
 */
package com.galdarix.uhome.ble.hal.api.gatt.request;

import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Bundle;

import com.galdarix.uhome.usdk.base.api.ICallback;

/**
 * Writes a characteristic and waits for the device's write response.
 */
public class WriteRequest extends BleRequest {
    /**
     * Protected so that WriteNoResponseRequest can pass the same ids and value to its own write
     * call.
     */
    protected final String serviceId;
    protected final String characteristicId;
    protected final byte[] value;

    public WriteRequest(String serviceId, String characteristicId, byte[] value, ICallback<Bundle> callback) {
        super(callback);
        this.serviceId = serviceId;
        this.characteristicId = characteristicId;
        this.value = value;
    }

    @Override
    protected boolean start() {
        return connection.writeCharacteristic(uuid(serviceId), uuid(characteristicId), value);
    }

    @Override
    public void onCharacteristicWrite(BluetoothGattCharacteristic characteristic, int status, byte[] written) {
        // The written bytes are not checked; a zero status succeeds with a null byte value, and
        // any other status fails.
        answer(status, null);
    }
}
