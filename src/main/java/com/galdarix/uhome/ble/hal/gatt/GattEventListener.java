/*
 * Declares seven callbacks that a caller implements to hear one GATT connection's events. Each
 * callback passes the status int that comes with that event.
 */
package com.galdarix.uhome.ble.hal.gatt;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;

/**
 * A connection's GATT events, without the BluetoothGatt argument.
 */
public interface GattEventListener {
    void onConnectionStateChange(int status, int newState);

    void onMtuChanged(int mtu, int status);

    void onServicesDiscovered(int status);

    /**
     * The characteristic read and write callbacks both get the value as a separate byte array. A
     * descriptor write gets only the status.
     */
    void onCharacteristicRead(BluetoothGattCharacteristic characteristic, int status, byte[] value);

    void onCharacteristicWrite(BluetoothGattCharacteristic characteristic, int status, byte[] value);

    void onDescriptorRead(BluetoothGattDescriptor descriptor, int status, byte[] value);

    void onDescriptorWrite(BluetoothGattDescriptor descriptor, int status);
}
