package com.galdarix.uhome.ble.hal.api.gatt.request;

import android.bluetooth.BluetoothGattDescriptor;
import android.os.Bundle;

import com.galdarix.uhome.usdk.base.api.ICallback;

/**
 * Turns a characteristic's notifications on or off: locally, then in its client configuration
 * descriptor, whose write response ends the request.
 */
public class NotifyRequest extends BleRequest {
    private final String serviceId;
    private final String characteristicId;
    private final boolean enable;

    public NotifyRequest(String serviceId, String characteristicId, boolean enable, ICallback<Bundle> callback) {
        super(callback);
        this.serviceId = serviceId;
        this.characteristicId = characteristicId;
        this.enable = enable;
    }

    @Override
    protected boolean start() {
        return connection.setCharacteristicNotification(uuid(serviceId), uuid(characteristicId), enable);
    }

    @Override
    public void onDescriptorWrite(BluetoothGattDescriptor descriptor, int status) {
        answer(status, null);
    }
}
