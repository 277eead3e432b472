/*
 * Bridges the native BLE layer to the Java BLE core. Each API call from the native side is
 * forwarded to the BleHal singleton with a callback, and the callback results become responses
 * sent back through the BleHalDispatcher singleton. The two opaque longs, userData1 and userData2,
 * travel unchanged with a request and come back in its response so the native caller can match
 * them up. Dispatched responses carry status 0 on success or the uSDKError code on failure. Scan
 * results, notifications and state changes arrive as repeated callbacks rather than a single
 * reply, and state listeners are installed only when at least one user-data value is non-zero.
 */
package com.galdarix.uhome.ble.hal;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.uhome.ble.hal.api.BleApi;
import com.galdarix.uhome.ble.hal.api.callback.BleEventCallback;
import com.galdarix.uhome.ble.hal.api.gatt.GattOperations;
import com.galdarix.uhome.ble.hal.jni.BleHalDispatcher;
import com.galdarix.uhome.usdk.base.api.ICallback;
import com.galdarix.uhome.usdk.base.api.uSDKError;

public class BleHalImpl implements BleApi, GattOperations, BleEventCallback {

    /**
     * Taken once when the instance is built; every operation in this class is delegated to this
     * BleHal singleton.
     */
    private BleHal halCore = BleHal.getInstance();

    /**
     * Package-private, so instances can only be created from inside com.galdarix.uhome.ble.hal.
     */
    BleHalImpl() {

    }

    @Override
    public void registerScanCallback(final long userData1, final long userData2) {
        // Scanning starts right away. The lambda captures both user-data values, so every scan
        // result reported later is tagged with them, and one call can produce many search
        // responses.
        halCore.startScan((type, deviceId, deviceName, rssi, advertisement)
                -> notifyScanResult(userData1, userData2, type, deviceId, deviceName, rssi, advertisement));
    }

    /**
     * Reorders the arguments for the dispatcher, which expects the user-data values last, after
     * the raw advertisement bytes.
     */
    private static void notifyScanResult(long userData1, long userData2, int type, String deviceId, String deviceName, int rssi, byte[] advertisement) {
        BleHalDispatcher.getInstance().sendSearchResp(type, deviceId, deviceName, rssi, advertisement, userData1, userData2);
    }

    @Override
    public void stopSearch() {

        // Stopping takes no user data, so no reply goes to the native side and the outcome is only
        // logged.
        halCore.stopScan(new ICallback<Void>() {
            @Override
            public void onSuccess(Void data) {
                uSDKLogger.d("BLE", "HAL", "searchStop onSuccess");
            }

            @Override
            public void onFailure(uSDKError error) {
                uSDKLogger.d("BLE", "HAL", "searchStop onFailure <%s>", error);
            }
        });

    }

    @Override
    public void connect(final String deviceId, final long userData1, final long userData2) {

        // Connecting is carried out by fetching the device's GATT profile. On success the profile
        // string goes back with status 0; on failure the error code goes back with a null profile.
        halCore.getGattProfile(deviceId, new ICallback<String>() {
            @Override
            public void onSuccess(String gattProfile) {
                uSDKLogger.d("BLE", "HAL", "connect <%s> onSuccess p = <%s>", deviceId, gattProfile);
                BleHalDispatcher.getInstance().sendConnectResp(0, deviceId, gattProfile, userData1, userData2);
            }

            @Override
            public void onFailure(uSDKError uSDKError) {
                uSDKLogger.d("BLE", "HAL", "connect <%s> onFailure <%s>", deviceId, uSDKError);
                BleHalDispatcher.getInstance().sendConnectResp(uSDKError.getCode(), deviceId, null, userData1, userData2);
            }
        });

    }

    @Override
    public void disconnect(final String deviceId, final long userData1, final long userData2) {

        // The device ID is echoed in both branches so the native side can tell which device the
        // status belongs to.
        halCore.disconnect(deviceId, new ICallback<Void>() {
            @Override
            public void onSuccess(Void data) {
                uSDKLogger.d("BLE", "HAL", "disconnect <%s> onSuccess", deviceId);
                BleHalDispatcher.getInstance().sendDisconnectResp(0, deviceId, userData1, userData2);
            }

            @Override
            public void onFailure(uSDKError error) {
                uSDKLogger.d("BLE", "HAL", "disconnect <%s> onFailure <%s>", deviceId, error);
                BleHalDispatcher.getInstance().sendDisconnectResp(error.getCode(), deviceId, userData1, userData2);
            }
        });

    }

    @Override
    public void readCharacteristic(final String deviceId, final String serviceId, final String characteristicId, final long userData1, final long userData2) {

        // The read bytes are sent only on success. A failure response carries the error code and
        // null data, so the native side must check the status before using the data.
        halCore.readCharacteristic(deviceId, serviceId, characteristicId, new ICallback<byte[]>() {
            @Override
            public void onSuccess(byte[] data) {
                uSDKLogger.d("BLE", "HAL", "readCharacteristic <%s> character <%s> onSuccess", deviceId, characteristicId);
                BleHalDispatcher.getInstance().sendReadResp(0, deviceId, serviceId, characteristicId, data, userData1, userData2);
            }

            @Override
            public void onFailure(uSDKError error) {
                uSDKLogger.d("BLE", "HAL", "readCharacteristic <%s> character <%s> onFailure <%s>", deviceId, characteristicId, error);
                BleHalDispatcher.getInstance().sendReadResp(error.getCode(), deviceId, serviceId, characteristicId, null, userData1, userData2);
            }
        });

    }

    @Override
    public void writeCharacteristic(final String deviceId, final String serviceId, final String characteristicId, byte[] data, final long userData1, final long userData2) {

        // The write response has no payload; status 0 alone signals success.
        halCore.writeCharacteristic(deviceId, serviceId, characteristicId, data, new ICallback<Void>() {
            @Override
            public void onSuccess(Void data) {
                uSDKLogger.d("BLE", "HAL", "writeCharacteristic <%s> character <%s> onSuccess", deviceId, characteristicId);
                BleHalDispatcher.getInstance().sendWriteResp(0, deviceId, serviceId, characteristicId, userData1, userData2);
            }

            @Override
            public void onFailure(uSDKError error) {
                uSDKLogger.d("BLE", "HAL", "writeCharacteristic <%s> character <%s> onFailure <%s>", deviceId, characteristicId, error);
                BleHalDispatcher.getInstance().sendWriteResp(error.getCode(), deviceId, serviceId, characteristicId, userData1, userData2);
            }
        });

    }

    @Override
    public void writeCharacteristicNoResponse(final String deviceId, final String serviceId, final String characteristicId, byte[] data, final long userData1, final long userData2) {

        // No response is dispatched for this write; the outcome only reaches the log.
        halCore.writeCharacteristicNoResponse(deviceId, serviceId, characteristicId, data, new ICallback<Void>() {
            @Override
            public void onSuccess(Void data) {
                uSDKLogger.d("BLE", "HAL", "writeCharacteristicNoRsp <%s> character <%s> onSuccess", deviceId, characteristicId);
            }

            @Override
            public void onFailure(uSDKError error) {
                uSDKLogger.d("BLE", "HAL", "writeCharacteristicNoRsp <%s> character <%s> onFailure <%s>", deviceId, characteristicId, error);
            }
        });

    }

    @Override
    public void readDescriptor(final String deviceId, final String serviceId, final String characteristicId, final String descriptorId, final long userData1, final long userData2) {

        halCore.readDescriptor(deviceId, serviceId, characteristicId, descriptorId, new ICallback<byte[]>() {
            @Override
            public void onSuccess(byte[] data) {
                uSDKLogger.d("BLE", "HAL", "readDescriptor <%s> descriptor <%s> onSuccess", deviceId, descriptorId);
            }

            @Override
            public void onFailure(uSDKError error) {
                uSDKLogger.d("BLE", "HAL", "readDescriptor <%s> descriptor <%s> onFailure <%s>", deviceId, descriptorId, error);
            }
        });

    }

    @Override
    public void writeDescriptor(final String deviceId, final String serviceId, final String characteristicId, final String descriptorId, byte[] data, final long userData1, final long userData2) {

        halCore.writeDescriptor(deviceId, serviceId, characteristicId, descriptorId, data, new ICallback<byte[]>() {
            @Override
            public void onSuccess(byte[] data) {
                uSDKLogger.d("BLE", "HAL", "writeDescriptor <%s> descriptor <%s> onSuccess", deviceId, descriptorId);
            }

            @Override
            public void onFailure(uSDKError error) {
                uSDKLogger.d("BLE", "HAL", "writeDescriptor <%s> descriptor <%s> onFailure <%s>", deviceId, descriptorId, error);
            }
        });

    }

    @Override
    public void enableNotification(final String deviceId, final String serviceId, final String characteristicId, final long userData1, final long userData2) {

        // The NotifyCallback outlives the enable call. onNotify fires once for each incoming
        // notification and forwards the IDs reported by the core (deviceId2 and the others), not
        // the ones passed here, tagged with this call's user data.
        halCore.enableNotification(deviceId, serviceId, characteristicId, new NotifyCallback<Void>() {
            @Override
            public void onSuccess(Void data) {
                uSDKLogger.d("BLE", "HAL", "enableNotification onSuccess");
            }

            @Override
            public void onFailure(uSDKError error) {
                uSDKLogger.d("BLE", "HAL", "enableNotification onFailure <%s>", error);
            }

            @Override
            public void onNotify(String deviceId2, String serviceId2, String characteristicId2, byte[] data) {
                uSDKLogger.d("BLE", "HAL", "enableNotification <%s> onNotify <%s>", deviceId2, characteristicId2);
                BleHalDispatcher.getInstance().sendCharacteristicNotificationResp(deviceId2, serviceId2, characteristicId2, data, userData1, userData2);
            }
        });

    }

    @Override
    public void disableNotification(final String deviceId, final String serviceId, final String characteristicId) {

        // This method takes no user data, so nothing is sent back to the native side.
        halCore.disableNotification(deviceId, serviceId, characteristicId, new ICallback<Void>() {
            @Override
            public void onSuccess(Void data) {
                uSDKLogger.d("BLE", "HAL", "disableNotification onSuccess");
            }

            @Override
            public void onFailure(uSDKError error) {
                uSDKLogger.d("BLE", "HAL", "disableNotification onFailure <%s>", error);
            }
        });

    }

    @Override
    public void enableIndication(final String deviceId, final String serviceId, final String characteristicId, final long userData1, final long userData2) {

        // Indications go out through the same notification response as enableNotification, so the
        // native side cannot tell the two apart by response type.
        halCore.enableIndication(deviceId, serviceId, characteristicId, new NotifyCallback<Void>() {
            @Override
            public void onSuccess(Void data) {
                uSDKLogger.d("BLE", "HAL", "enableIndication onSuccess");
            }

            @Override
            public void onFailure(uSDKError error) {
                uSDKLogger.d("BLE", "HAL", "disableNotification onFailure <%s>", error);
            }

            @Override
            public void onNotify(String deviceId2, String serviceId2, String characteristicId2, byte[] data) {
                uSDKLogger.d("BLE", "HAL", "enableIndication <%s> onNotify <%s>", deviceId2, characteristicId2);
                BleHalDispatcher.getInstance().sendCharacteristicNotificationResp(deviceId2, serviceId2, characteristicId2, data, userData1, userData2);
            }
        });

    }

    @Override
    public void disableIndication(final String deviceId, final String serviceId, final String characteristicId) {
        halCore.disableIndication(deviceId, serviceId, characteristicId, new ICallback<Void>() {
            @Override
            public void onSuccess(Void data) {
                uSDKLogger.d("BLE", "HAL", "disableIndication onSuccess");
            }

            @Override
            public void onFailure(uSDKError error) {
                uSDKLogger.d("BLE", "HAL", "disableIndication onFailure <%s>", error);
            }
        });

    }

    /**
     * Holds the user data given to registerBleStateListener and pushes each adapter state change
     * to the native side as a native state code.
     */
    private class BleStateListenerAdapter implements StateListener {

        private long userData1;
        private long userData2;

        BleStateListenerAdapter(long userData1, long userData2) {
            this.userData1 = userData1;
            this.userData2 = userData2;
        }

        @Override
        public void onStateChanged(int oldState, int newState) {
            uSDKLogger.d("BLE", "HAL", "IBleStateListener onStateChanged <%d -> %d>", oldState, newState);
            // Only the new state is forwarded; the old state appears only in the log.
            BleHalDispatcher.getInstance().sendBtStateNotifyResp(toNativeState(newState), userData1, userData2);
        }

        /**
         * Maps BluetoothAdapter states to the native numbering: off is 1, on is 2, turning off is
         * 3, turning on is 4, and any other value is 0. For example, STATE_TURNING_ON gives 4.
         */
        private int toNativeState(int bleState) {
            switch (bleState) {
                case BluetoothAdapter.STATE_OFF:
                    return 1;
                case BluetoothAdapter.STATE_ON:
                    return 2;
                case BluetoothAdapter.STATE_TURNING_OFF:
                    return 3;
                case BluetoothAdapter.STATE_TURNING_ON:
                    return 4;
                default:
                    return 0;
            }
        }
    }

    @Override
    public void registerBleStateListener(final long userData1, final long userData2) {

        uSDKLogger.d("BLE", "HAL", "registerBleStateListener");

        // If both user-data values are 0, null is handed to the core instead of an adapter. For
        // example, (0, 0) passes null, while (0, 7) passes a new adapter carrying 0 and 7.
        StateListener stateListener = null;
        if (0L != userData1 || 0L != userData2) {
            stateListener = new BleStateListenerAdapter(userData1, userData2);
        }

        halCore.setStateListener(stateListener);
    }

    /**
     * Per-device counterpart of BleStateListenerAdapter; it forwards connection state changes with
     * the user data captured at registration.
     */
    private class ConnectStateListenerAdapter implements ConnectStateListener {

        private long userData1;
        private long userData2;

        ConnectStateListenerAdapter(long userData1, long userData2) {
            this.userData1 = userData1;
            this.userData2 = userData2;
        }

        @Override
        public void onConnectStateChanged(String deviceId, int currentState) {
            uSDKLogger.d("BLE", "HAL", "IBleConnectStateListener <%s> onConnectState <%d>", deviceId, currentState);
            BleHalDispatcher.getInstance().sendDevConnectStatusResp(onServicesDiscovered(currentState), deviceId, userData1, userData2);
        }

        /**
         * Collapses BluetoothProfile states into two native codes. STATE_CONNECTED gives 0, and
         * every other state, including connecting and disconnecting, gives 1.
         */
        private int onServicesDiscovered(int bleState) {
            switch (bleState) {
                case BluetoothProfile.STATE_CONNECTED:
                    return 0;
                case BluetoothProfile.STATE_DISCONNECTED:
                    return 1;
                default:
                    return 1;
            }
        }
    }

    @Override
    public void registerConnectStateListener(String deviceId, long userData1, long userData2) {

        // Uses the same zero rule as registerBleStateListener, but the listener is bound to a
        // single device ID.
        ConnectStateListener connectStateListener = null;
        if (0L != userData1 || 0L != userData2) {
            connectStateListener = new ConnectStateListenerAdapter(userData1, userData2);
        }

        halCore.setConnectStateListener(deviceId, connectStateListener);

    }

}
