/*
 * Wraps one Android GATT client connection to a remote Bluetooth LE device, identified by address,
 * and tracks its progress in a numeric state. connect() opens the link, then callers request an
 * MTU and discover services. The BleGattCallback created in connect() feeds events back through
 * the GattEventListener methods here, which update the state and forward each event to a single
 * optional listener. Once discovery succeeds, the service list is cached, so the read, write and
 * notification methods can resolve characteristics by service and characteristic UUID. Each
 * operation only reports whether the request was issued; its outcome arrives later through the
 * matching listener callback.
 */
package com.galdarix.uhome.ble.hal.gatt;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Base64;

import com.galdarix.library.json.JsonArray;
import com.galdarix.library.json.JsonObject;
import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.util.VersionUtils;
import com.galdarix.uhome.ble.BleConstants;
import com.galdarix.uhome.ble.hal.callback.BleGattCallback;
import com.galdarix.uhome.usdk.base.service.SdkConfig;
import com.galdarix.uhome.usdk.base.util.BluetoothUtils;

import java.util.List;
import java.util.UUID;

/**
 * api 18 or later
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class GattConnection implements GattEventListener {
    /**
     * Remote device resolved once from the address in the constructor; the connect-state
     * broadcasts report its address.
     */
    private BluetoothDevice device;
    /**
     * Live GATT handle, non-null from a successful connect() until closeGatt(); every operation
     * checks it before issuing a request.
     */
    private BluetoothGatt gatt;
    /**
     * Single listener slot; setListener replaces any previous listener, and each callback here is
     * forwarded to it only when it is set.
     */
    private GattEventListener listener;
    /**
     * Services cached by a successful discovery; stays null before that, so characteristic lookups
     * fall back to querying the GATT handle.
     */
    private List<BluetoothGattService> services;
    /**
     * One of the five codes named in getStateName; volatile because callbacks write it while other
     * threads may read it through getState().
     */
    private volatile int state;

    /**
     * Package-private, so instances are created inside this package; the address is resolved
     * immediately rather than at connect time.
     */
    GattConnection(String address) {
        BluetoothAdapter mAdapter = BluetoothUtils.getBluetoothAdapter();
        if(mAdapter == null) {
            // Failing here means no connection object exists without a Bluetooth adapter, so later
            // methods never meet a null device.
            throw new IllegalStateException("ble adapter null");
        }

        this.device = mAdapter.getRemoteDevice(address);
    }

    /**
     * 只能在连接成功后使用
     */
    private void loadServices() {
        // Takes the handle's list as it stands after discovery; callers run this only from a
        // successful onServicesDiscovered.
        this.services = this.gatt.getServices();
    }

    /**
     * Builds a JSON array of services, each holding its characteristics under the key
     * "characters", each holding its descriptors with a Base64 value and a raw byte length. It
     * iterates the cached list, so call it only after discovery has succeeded.
     */
    public String describeServices() {
        JsonArray ss = new JsonArray();
        for (BluetoothGattService service : this.services) {
            JsonObject s = new JsonObject();
            s.put("uuid", service.getUuid());

            JsonArray cs = new JsonArray();
            for (BluetoothGattCharacteristic c : service.getCharacteristics()) {
                JsonObject cc = new JsonObject();
                cc.put("uuid", c.getUuid());

                JsonArray ds = new JsonArray();
                for (BluetoothGattDescriptor d : c.getDescriptors()) {
                    JsonObject dd = new JsonObject();
                    dd.put("uuid", d.getUuid());

                    byte[] value = d.getValue();
                    if (value == null) {
                        // Descriptor values stay null until read or written, so an empty array
                        // stands in and yields an empty Base64 string.
                        value = new byte[0];
                    }
                    dd.put("value", Base64.encodeToString(value, Base64.NO_WRAP));
                    // The length is of the raw descriptor bytes, not of the encoded string above.
                    // A missing value reports 0.
                    dd.put("value_len", value.length);

                    ds.add(dd);
                }
                cc.put("descriptors", ds);
                cs.add(cc);
            }
            s.put("characters", cs);
            ss.add(s);
        }
        return ss.toJson();
    }

    /**
     * Exact match on the service UUID; returns the first matching service's characteristic, which
     * may itself be null, without trying later services with the same UUID.
     */
    private BluetoothGattCharacteristic findCharacteristic(UUID service, UUID uuid) {
        if (this.services == null) {
            return null;
        }
        for (BluetoothGattService gatServ : this.services) {
            if (service.equals(gatServ.getUuid())) {
                return gatServ.getCharacteristic(uuid);
            }
        }
        return null;
    }

    /**
     * Two-stage lookup: the cached services first, then the live handle's getService when the
     * cache gave nothing. This lets operations work even if the cache was never loaded.
     */
    private BluetoothGattCharacteristic resolveCharacteristic(UUID serviceUuid, UUID characteristicUuid) {
        BluetoothGattCharacteristic characteristic = null;
        if (serviceUuid != null && characteristicUuid != null) {
            characteristic = findCharacteristic(serviceUuid, characteristicUuid);
        }

        // Also reached when either UUID is null, because the first stage is skipped then.
        if (characteristic == null && this.gatt != null) {
            BluetoothGattService gattservice = this.gatt.getService(serviceUuid);
            if (gattservice != null) {
                characteristic = gattservice.getCharacteristic(characteristicUuid);
            }
        }

        return characteristic;
    }

    private void setState(int newState) {
        this.state = newState;
    }

    @Override
    public void onConnectionStateChange(int oldState, int newState) {
        // Only the transition from 0 to 2 counts as a fresh connection; any other pair, including
        // a drop from a connected state, tears the connection down.
        if ((oldState != 0) || (newState != 2)) {
            // closeGatt itself tells the listener (0, 0), so the listener does not see the
            // original state pair in this branch.
            closeGatt();
        } else {
            // State 1 is CONNECTED; the caller is expected to continue with requestMtu and then
            // discoverServices.
            setState(1);
            if (listener != null) {
                listener.onConnectionStateChange(oldState, newState);
            }
        }
    }

    @Override
    public void onMtuChanged(int mtu, int status) {
        // Only status 0 advances to REQUESTED; on failure the state is unchanged, and callers may
        // record it with markRequestFailed().
        if (status == 0) {
            setState(2);
        }

        if (listener != null) {
            listener.onMtuChanged(mtu, status);
        }
    }

    @Override
    public void onServicesDiscovered(int status) {
        // Success loads the cache and moves to READY (4), but the broadcast sends 2. Broadcast
        // codes are separate from the internal state codes.
        if (status == 0) {
            loadServices();
            setState(4);
            broadcastConnectState(2);
        }

        // The listener hears every discovery result, including failures, and is told after the
        // cache is loaded, so it can use the connection at once.
        if (listener != null) {
            listener.onServicesDiscovered(status);
        }
    }

    @Override
    public void onCharacteristicRead(BluetoothGattCharacteristic characteristic, int status, byte[] value) {
        if (listener != null) {
            listener.onCharacteristicRead(characteristic, status, value);
        }
    }

    @Override
    public void onCharacteristicWrite(BluetoothGattCharacteristic characteristic, int status, byte[] value) {
        if (listener != null) {
            listener.onCharacteristicWrite(characteristic, status, value);
        }
    }

    @Override
    public void onDescriptorRead(BluetoothGattDescriptor descriptor, int status, byte[] value) {
        if (listener != null) {
            listener.onDescriptorRead(descriptor, status, value);
        }
    }

    @Override
    public void onDescriptorWrite(BluetoothGattDescriptor descriptor, int status) {
        if (listener != null) {
            listener.onDescriptorWrite(descriptor, status);
        }
    }

    /**
     * 连接, 已连接，直接返回
     *
     * @return true 接口调用成功 注意：接口成功，不代表连接成功。false，接口调用失败，大概率不会连接成功
     */
    public boolean connect() {
        uSDKLogger.d("BLE", "HAL", "-----> openGatt.");
        // An existing handle means a connection is already open or pending, so no second
        // connectGatt call is made and the result is reported as success.
        if (this.gatt != null) {
            uSDKLogger.e("BLE", "HAL", "-----> openGatt failed, mBluetoothGatt is null");
            return true;
        }

        Context appContext = SdkConfig.getInstance().getContext();
        if (appContext == null) {
            uSDKLogger.e("BLE", "HAL", "-----> openGatt failed, context is null.");
            return false;
        }

        // A new callback per attempt, bound to this object, so every GATT event comes back through
        // the GattEventListener methods above.
        BleGattCallback callback = new BleGattCallback(this);
        if (VersionUtils.isAboveMarshmallow()) {
            // The autoConnect argument is false, so this is a direct connection attempt;
            // TRANSPORT_LE forces the LE transport when VersionUtils.isAboveMarshmallow() holds.
            this.gatt = device.connectGatt(appContext, false, callback, BluetoothDevice.TRANSPORT_LE);
        } else {
            this.gatt = device.connectGatt(appContext, false, callback);
        }

        // connectGatt may return null, which leaves the handle unset so a later connect() can try
        // again.
        return this.gatt != null;
    }

    /**
     * 断开连接
     *
     */
    public void closeGatt() {
        // Safe to call repeatedly: with no handle it still notifies the listener, resets the state
        // to DISCONNECTED and broadcasts state 0.
        uSDKLogger.d("BLE", "HAL", "-----> closeGatt.");

        if (this.gatt != null) {
            this.gatt.close();
            // Clearing the handle makes every later operation fail fast until connect() is called
            // again.
            this.gatt = null;
        }

        if (this.listener != null) {
            this.listener.onConnectionStateChange(0, 0);
        }

        setState(0);

        broadcastConnectState(0);
    }


    public boolean discoverServices() {
        uSDKLogger.d("BLE", "HAL", "-----> discoverService.");

        if(this.gatt == null) {
            uSDKLogger.e("BLE", "HAL", "-----> discoverService failed, mBluetoothGatt is null");
            return false;
        }

        // The result only says the request was queued; the outcome comes through
        // onServicesDiscovered.
        return this.gatt.discoverServices();
    }


    public int getState() {
        return this.state;
    }

    public String getStateName() {
        switch (this.state) {
            case 0:
                return "DISCONNECTED";
            case 1:
                return "CONNECTED";
            case 2:
                return "REQUESTED";
            case 3:
                return "REQUEST_FAILED";
            case 4:
                return "READY";
            default:
                break;
        }
        // Returned for any code outside 0 to 4.
        return "Un";
    }


    public void setListener(GattEventListener listener) {
        this.listener = listener;
    }

    /**
     * Clears the slot only when the given listener is the current one, so an old owner cannot
     * detach a newer listener.
     */
    public void removeListener(GattEventListener listener) {
        if (this.listener == listener) {
            this.listener = null;
        }
    }

    public boolean requestMtu(int mtu) {
        uSDKLogger.d("BLE", "HAL", "-----> requestMtu.");

        if(this.gatt == null) {
            uSDKLogger.e("BLE", "HAL", "-----> requestMtu failed, mBluetoothGatt is null");
            return false;
        }

        // Without MTU negotiation the method acts as if it succeeded: it sets REQUESTED and
        // reports an MTU of 23 with status 0, so callers follow the same path as on newer devices.
        if(!BluetoothUtils.isAboveLollipop()) {
            uSDKLogger.w("BLE", "HAL", "this device not support request Mtu!!!");
            setState(2);
            if (listener != null) {
                listener.onMtuChanged(23, 0);
            }
            return true;
        } else {
            return this.gatt.requestMtu(mtu);
        }
    }


    /**
     * Sets REQUEST_FAILED (3); nothing here calls it, so the caller decides when a request has
     * failed.
     */
    public void markRequestFailed() {
        setState(3);
    }


    public boolean readCharacteristic(UUID serviceUuid, UUID characteristicUuid) {
        uSDKLogger.d("BLE", "HAL", "-----> readCharacteristic　%s .", characteristicUuid);

        // Lookup comes before the handle check; if both fail, the log names the characteristic.
        BluetoothGattCharacteristic characteristic = resolveCharacteristic(serviceUuid, characteristicUuid);
        if (characteristic == null) {
            uSDKLogger.e("BLE", "HAL", "-----> readCharacteristic failed, characteristic is null");
            return false;
        }

        if (this.gatt == null) {
            uSDKLogger.e("BLE", "HAL", "-----> readCharacteristic failed, mBluetoothGatt is null");
            return false;
        }

        return this.gatt.readCharacteristic(characteristic);
    }

    public boolean writeCharacteristic(UUID serviceUuid, UUID characteristicUuid, byte[] value) {
        uSDKLogger.d("BLE", "HAL", "-----> writeCharacteristic %s.", characteristicUuid);

        BluetoothGattCharacteristic characteristic = resolveCharacteristic(serviceUuid, characteristicUuid);
        if (characteristic == null) {
            uSDKLogger.e("BLE", "HAL", "-----> writeCharacteristic failed, characteristic is null");
            return false;
        }

        if (this.gatt == null) {
            uSDKLogger.e("BLE", "HAL", "-----> writeCharacteristic failed, mBluetoothGatt is null");
            return false;
        }

        // A null payload becomes an empty array, so the write still goes out with zero bytes.
        characteristic.setValue(value == null ? new byte[0] : value);
        // Set on every call because the same characteristic object is shared with
        // writeCharacteristicNoResponse, which sets a different type.
        characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
        return this.gatt.writeCharacteristic(characteristic);
    }


    public boolean readDescriptor(UUID serviceUuid, UUID characteristicUuid, UUID descriptorUuid) {
        uSDKLogger.d("BLE", "HAL", "-----> readDescriptor %s.", descriptorUuid);

        BluetoothGattCharacteristic characteristic = resolveCharacteristic(serviceUuid, characteristicUuid);
        if (characteristic == null) {
            uSDKLogger.e("BLE", "HAL", "-----> readDescriptor failed, characteristic is null");
            return false;
        }

        // Descriptors are found only under the resolved characteristic, so a descriptor UUID under
        // a different characteristic is not found.
        BluetoothGattDescriptor gattDescriptor = characteristic.getDescriptor(descriptorUuid);
        if (gattDescriptor == null) {
            uSDKLogger.e("BLE", "HAL", "-----> readDescriptor failed, gattDescriptor is null");
            return false;
        }

        if (this.gatt == null) {
            uSDKLogger.e("BLE", "HAL", "-----> readDescriptor failed, mBluetoothGatt is null");
            return false;
        }

        return this.gatt.readDescriptor(gattDescriptor);
    }

    public boolean writeDescriptor(UUID serviceUuid, UUID characteristicUuid, UUID descriptorUuid, byte[] value) {
        uSDKLogger.d("BLE", "HAL", "-----> writeDescriptor %s.", descriptorUuid);

        BluetoothGattCharacteristic characteristic = resolveCharacteristic(serviceUuid, characteristicUuid);
        if (characteristic == null) {
            uSDKLogger.e("BLE", "HAL", "-----> writeDescriptor failed, characteristic is null");
            return false;
        }

        BluetoothGattDescriptor gattDescriptor = characteristic.getDescriptor(descriptorUuid);
        if (gattDescriptor == null) {
            uSDKLogger.e("BLE", "HAL", "-----> writeDescriptor failed, gattDescriptor is null");
            return false;
        }

        if (this.gatt == null) {
            uSDKLogger.e("BLE", "HAL", "-----> writeDescriptor failed, mBluetoothGatt is null");
            return false;
        }

        // The value is stored on the shared descriptor object before the request, and
        // describeServices later reports whatever value it holds.
        gattDescriptor.setValue(value == null ? new byte[0] : value);
        return this.gatt.writeDescriptor(gattDescriptor);
    }

    public boolean writeCharacteristicNoResponse(UUID serviceUuid, UUID characteristicUuid, byte[] value) {
        uSDKLogger.d("BLE", "HAL", "-----> writeCharacteristicWithNoRsp %s.", characteristicUuid);

        BluetoothGattCharacteristic characteristic = resolveCharacteristic(serviceUuid, characteristicUuid);
        if (characteristic == null) {
            uSDKLogger.e("BLE", "HAL", "-----> writeCharacteristicWithNoRsp failed, characteristic is null");
            return false;
        }

        if (this.gatt == null) {
            uSDKLogger.e("BLE", "HAL", "-----> writeCharacteristicWithNoRsp failed, mBluetoothGatt is null");
            return false;
        }

        characteristic.setValue(value == null ? new byte[0] : value);
        // Write type 1, unlike the WRITE_TYPE_DEFAULT used by writeCharacteristic; the type is
        // stored on the characteristic and persists until the next write sets it again.
        characteristic.setWriteType(1);
        return this.gatt.writeCharacteristic(characteristic);
    }


    public boolean setCharacteristicNotification(UUID serviceUuid, UUID characteristicUuid, boolean enable) {
        uSDKLogger.d("BLE", "HAL", "-----> setCharacteristicNotification %s", characteristicUuid);

        BluetoothGattCharacteristic characteristic = resolveCharacteristic(serviceUuid, characteristicUuid);
        if (characteristic == null) {
            uSDKLogger.e("BLE", "HAL", "-----> setCharacteristicNotification failed, characteristic is null");
            return false;
        }

        if (this.gatt == null) {
            uSDKLogger.e("BLE", "HAL", "-----> setCharacteristicNotification failed, mBluetoothGatt is null");
            return false;
        }

        // Enables delivery on the local side first; only if that succeeds is the client
        // configuration descriptor written on the device.
        if (!this.gatt.setCharacteristicNotification(characteristic, enable)) {
            uSDKLogger.e("BLE", "HAL", "-----> setCharacteristicNotification failed, setCharacteristicNotification return false.");
            return false;
        }

        byte[] value = enable ?
                BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE;

        // Goes through writeDescriptor, which looks up the characteristic again; the final result
        // reflects only whether that descriptor write was issued.
        return writeDescriptor(serviceUuid, characteristicUuid, BleConstants.CLIENT_CONFIG_DESCRIPTOR, value);
    }

    public boolean setCharacteristicIndication(UUID serviceUuid, UUID charUuid, boolean enable) {
        uSDKLogger.d("BLE", "HAL", "----->  setCharacteristicIndication %s", charUuid);

        BluetoothGattCharacteristic characteristic = resolveCharacteristic(serviceUuid, charUuid);
        if (characteristic == null) {
            uSDKLogger.e("BLE", "HAL", "-----> setCharacteristicIndication failed, characteristic is null");
            return false;
        }

        if (this.gatt == null) {
            uSDKLogger.e("BLE", "HAL", "-----> setCharacteristicIndication failed, mBluetoothGatt is null");
            return false;
        }

        if (!this.gatt.setCharacteristicNotification(characteristic, enable)) {
            uSDKLogger.e("BLE", "HAL", "-----> setCharacteristicIndication failed, setCharacteristicNotification return false.");
            return false;
        }

        byte[] value = enable ?
                BluetoothGattDescriptor.ENABLE_INDICATION_VALUE : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE;
        return writeDescriptor(serviceUuid, charUuid, BleConstants.CLIENT_CONFIG_DESCRIPTOR, value);
    }

    private void broadcastConnectState(int newState) {
        uSDKLogger.d("BLE", "HAL", "broadcastConnectState %d", newState);

        // The intent carries the device address and the given state code; with no context
        // available the broadcast is dropped and only logged.
        final Intent intent = new Intent("action.connect_state_changed");
        intent.putExtra("extra.address", device.getAddress());
        intent.putExtra("extra.state", newState);

        Context context = SdkConfig.getInstance().getContext();
        if (context != null) {
            context.sendBroadcast(intent);
        } else {
            uSDKLogger.d("BLE", "HAL", "broadcastConnectState failed");
        }
    }

}
