/*
 * Adapts the platform GATT callback into calls on a GattEventListener, logging each event with its
 * status before passing it on. Connection, MTU, service discovery, read, write and descriptor
 * events are forwarded one for one with the BluetoothGatt argument dropped, so the listener sees
 * only statuses, attributes and values. Characteristic change notifications take a different path:
 * they never reach the listener and are instead sent as an app-local broadcast Intent built from
 * the device address, the service and characteristic UUIDs and the new value.
 */
package com.galdarix.uhome.ble.hal.callback;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.uhome.ble.hal.gatt.GattEventListener;
import com.galdarix.uhome.usdk.base.service.SdkConfig;

import java.util.UUID;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class BleGattCallback extends BluetoothGattCallback {

    /**
     * Receives every forwarded event; it is set once in the constructor and never replaced.
     */
    private GattEventListener listener;

    public BleGattCallback(GattEventListener listener) {
        this.listener = listener;
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        uSDKLogger.d("BLE", "HAL", "----->  onConnectionStateChange %d", status);
        listener.onConnectionStateChange(status, newState);
    }

    @Override
    public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
        uSDKLogger.d("BLE", "HAL", "----->  onMtuChanged %d", status);
        listener.onMtuChanged(mtu, status);
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        uSDKLogger.d("BLE", "HAL", "----->  onServicesDiscovered %d", status);
        listener.onServicesDiscovered(status);
    }

    @Override
    public void onCharacteristicRead(BluetoothGatt gatt,
                                     BluetoothGattCharacteristic characteristic, int status) {
        uSDKLogger.d("BLE", "HAL", "----->  onCharacteristicRead %d", status);
        // The value is read from the characteristic at callback time, so the listener gets
        // whatever bytes the characteristic holds when the platform delivers the result.
        listener.onCharacteristicRead(characteristic, status, characteristic.getValue());
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        uSDKLogger.d("BLE", "HAL", "----->  onCharacteristicWrite %d", status);
        listener.onCharacteristicWrite(characteristic, status, characteristic.getValue());
    }

    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        uSDKLogger.d("BLE", "HAL", "----->  onDescriptorWrite %d", status);
        // Unlike the descriptor read path, a descriptor write passes no value to the listener,
        // only the descriptor and the status.
        listener.onDescriptorWrite(descriptor, status);
    }

    @Override
    public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        uSDKLogger.d("BLE", "HAL", "----->  onDescriptorRead %d", status);
        listener.onDescriptorRead(descriptor, status, descriptor.getValue());
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        uSDKLogger.d("BLE", "HAL", "----->  onCharacteristicChanged");
        // Notifications bypass the listener; the device address, both UUIDs as strings and the
        // value are copied into a broadcast instead.
        broadcastCharacteristicChanged(gatt.getDevice().getAddress(), characteristic.getService().getUuid(),
                characteristic.getUuid(), characteristic.getValue());
    }

    private void broadcastCharacteristicChanged(String address, UUID serviceUUID, UUID charateristicUUID, byte[] data) {
        uSDKLogger.d("BLE", "HAL", "broadcastCharacterChanged  %s.", serviceUUID);
        Intent intent = new Intent("action.character_changed");
        intent.putExtra("extra.address", address);
        intent.putExtra("extra.service.uuid", serviceUUID.toString());
        intent.putExtra("extra.character.uuid", charateristicUUID.toString());
        intent.putExtra("extra.byte.value", data);
        // The broadcast needs a context from the SDK configuration; without one the change is
        // logged as an error and dropped.
        Context context = SdkConfig.getInstance().getContext();
        if (null != context) {
            // Setting the package limits delivery to receivers in the same application.
            intent.setPackage(context.getPackageName());
            context.sendBroadcast(intent);
        } else {
            uSDKLogger.e("BLE", "HAL", "broadcastCharacterChanged failed");
        }
    }
}
