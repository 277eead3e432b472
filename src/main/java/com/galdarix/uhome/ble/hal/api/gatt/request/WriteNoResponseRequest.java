package com.galdarix.uhome.ble.hal.api.gatt.request;

import android.os.Bundle;

import com.galdarix.uhome.usdk.base.api.ICallback;

/**
 * Writes a characteristic without response: done once the write is handed to the stack.
 */
public class WriteNoResponseRequest extends WriteRequest {

    public WriteNoResponseRequest(String serviceId, String characteristicId, byte[] value, ICallback<Bundle> callback) {
        super(serviceId, characteristicId, value, callback);
    }

    @Override
    protected boolean start() {
        if (!connection.writeCharacteristicNoResponse(uuid(serviceId), uuid(characteristicId), value)) {
            return false;
        }
        answer(0, null);
        return true;
    }
}
