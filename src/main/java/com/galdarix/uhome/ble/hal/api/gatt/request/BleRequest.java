package com.galdarix.uhome.ble.hal.api.gatt.request;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.os.Bundle;

import com.galdarix.uhome.ble.hal.gatt.BleRequestQueue;
import com.galdarix.uhome.ble.hal.gatt.GattConnection;
import com.galdarix.uhome.ble.hal.gatt.GattEventListener;
import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.api.ICallback;

import java.util.UUID;

/**
 * One GATT operation waiting in a device's BleRequestQueue. While it runs it listens to the
 * connection's GATT events; it ends with exactly one callback, then hands the queue on.
 */
public abstract class BleRequest implements GattEventListener {
    protected GattConnection connection;
    private final ICallback<Bundle> callback;
    private BleRequestQueue queue;
    private boolean done;

    protected BleRequest(ICallback<Bundle> callback) {
        this.callback = callback;
    }

    public void attach(GattConnection connection) {
        this.connection = connection;
    }

    /** Starts the operation; a start the connection refuses fails the request at once. */
    public void execute(BleRequestQueue queue) {
        this.queue = queue;
        connection.setListener(this);
        if (!start()) {
            fail(ErrorConst.ERR_INTERNAL);
        }
    }

    /** Issues the operation on the connection; false when it could not be issued. */
    protected abstract boolean start();

    /** Ends the request because its device is being disconnected. */
    public void cancel() {
        fail(ErrorConst.ERR_USDK_DEVICE_NOT_CONNECT);
    }

    public void fail(ErrorConst error) {
        if (finish() && callback != null) {
            callback.onFailure(error.toError());
        }
    }

    protected void succeed(Bundle bundle) {
        if (finish() && callback != null) {
            callback.onSuccess(bundle);
        }
    }

    /** Succeeds with the bytes read, or fails when the GATT status is not success. */
    protected void answer(int status, byte[] value) {
        if (status != 0) {
            fail(ErrorConst.ERR_INTERNAL);
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putByteArray("extra.byte.value", value);
        succeed(bundle);
    }

    private synchronized boolean finish() {
        if (done) {
            return false;
        }
        done = true;
        if (connection != null) {
            connection.removeListener(this);
        }
        if (queue != null) {
            queue.onRequestFinished(this);
        }
        return true;
    }

    protected static UUID uuid(String text) {
        return text == null ? null : UUID.fromString(text);
    }

    @Override
    public void onConnectionStateChange(int status, int newState) {
        // A link that drops while an operation runs ends it.
        if (newState != 2) {
            fail(ErrorConst.ERR_USDK_DEVICE_NOT_CONNECT);
        }
    }

    @Override
    public void onMtuChanged(int mtu, int status) {
    }

    @Override
    public void onServicesDiscovered(int status) {
    }

    @Override
    public void onCharacteristicRead(BluetoothGattCharacteristic characteristic, int status, byte[] value) {
    }

    @Override
    public void onCharacteristicWrite(BluetoothGattCharacteristic characteristic, int status, byte[] value) {
    }

    @Override
    public void onDescriptorRead(BluetoothGattDescriptor descriptor, int status, byte[] value) {
    }

    @Override
    public void onDescriptorWrite(BluetoothGattDescriptor descriptor, int status) {
    }
}
