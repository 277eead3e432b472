package com.galdarix.uhome.ble.hal;

import com.galdarix.uhome.usdk.base.api.ICallback;

/**
 * Result of enabling a notification or indication, then each value the characteristic sends.
 */
public interface NotifyCallback<T> extends ICallback<T> {
    void onNotify(String address, String serviceUuid, String characteristicUuid, byte[] value);
}
