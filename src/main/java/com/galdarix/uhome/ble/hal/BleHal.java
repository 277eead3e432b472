/*
 * Exposes BLE operations by turning each call into a BleRequest whose ICallback<Bundle> unpacks
 * the result and passes it to the caller's typed callback, then handing the request to
 * BleServiceImpl through sendRequest. The service is bound lazily on the first request: getService
 * binds, blocks on serviceReadyLatch until onServiceConnected stores the instance, and uses
 * BleServiceImpl.getInstance when no Context is configured. Device events arrive separately
 * through a broadcast receiver registered from a private HandlerThread. That receiver routes
 * characteristic changes to notifyCallbacks by address and toKey(service, character),
 * connect-state changes to connectListeners, and adapter state changes to stateListener. The
 * enable calls fill notifyCallbacks only after success, and disconnect empties both maps for its
 * address.
 */
package com.galdarix.uhome.ble.hal;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.uhome.ble.hal.core.gatt.request.BleRequest;
import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.api.ICallback;
import com.galdarix.uhome.usdk.base.api.uSDKError;
import com.galdarix.uhome.usdk.base.service.SdkConfig;

import java.util.Arrays;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;

/**
 * 对外提供HAL 接口
 */
public class BleHal implements Handler.Callback {
    /**
     * Message code that makes handleMessage register the broadcast receiver; it is the only
     * message the constructor posts.
     */
    private static final int MSG_REGISTER_RECEIVER = 1;
    /**
     * Bound service instance; null until onServiceConnected or the no-Context fallback sets it,
     * and reset to null on disconnect so the next getService binds again.
     */
    private BleServiceImpl service;
    /**
     * Created by bindService just before binding and set back to null after its single count-down,
     * so a null latch means no wait is pending.
     */
    private volatile CountDownLatch serviceReadyLatch;
    /**
     * The single adapter-state listener; setStateListener replaces it, and while it is null
     * adapter broadcasts are ignored.
     */
    private StateListener stateListener;
    /**
     * Per device address, maps toKey(service, character) to the callback that receives value
     * changes; the enable calls add entries on success, the disable calls remove them, and
     * disconnect drops the whole address.
     */
    private ConcurrentHashMap<String, HashMap<String, NotifyCallback<Void>>> notifyCallbacks;
    /**
     * At most one connect-state listener per device address; setConnectStateListener replaces or
     * removes it and disconnect drops it.
     */
    private ConcurrentHashMap<String, ConnectStateListener> connectListeners;
    /**
     * Handles the three actions added in registerBluetoothReceiver; it is registered without a
     * Handler, so onReceive runs on the app's main thread.
     */
    private BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            uSDKLogger.d("BLE", "HAL", "onReceive %s", new Object[]{intent.getAction()});
            if ("action.character_changed".equals(intent.getAction())) {
                String address = intent.getStringExtra("extra.address");
                String service = intent.getStringExtra("extra.service.uuid");
                String character = intent.getStringExtra("extra.character.uuid");
                byte[] value = intent.getByteArrayExtra("extra.byte.value");
                // An event without an address cannot be matched to a device, so it is dropped.
                if (null == address) {
                    return;
                }
                HashMap<String, NotifyCallback<Void>> callbackHashMap = notifyCallbacks.get(address);
                if (callbackHashMap == null || callbackHashMap.isEmpty()) {
                    return;
                }
                // The key must be built exactly as at registration: service "A" and characteristic
                // "B" give "[A, B]", so a missing service extra gives "[null, B]" and matches only
                // a callback registered with a null service.
                NotifyCallback<Void> callback = callbackHashMap.get(toKey(service, character));
                if (callback != null) {
                    callback.onNotify(address, service, character, value);
                }
            } else if ("action.connect_state_changed".equals(intent.getAction())) {
                String address = intent.getStringExtra("extra.address");
                // A missing state extra is delivered to the listener as 0.
                int state = intent.getIntExtra("extra.state", 0);
                if (null == address) {
                    return;
                }
                ConnectStateListener callback = connectListeners.get(address);
                if (callback != null) {
                    callback.onConnectStateChanged(address, state);
                }
            } else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {
                // Both adapter states default to 0 when their extra is missing.
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                int preState = intent.getIntExtra(BluetoothAdapter.EXTRA_PREVIOUS_STATE, 0);
                if (stateListener != null) {
                    stateListener.onStateChanged(preState, state);
                }
            }
        }
    };
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast holds for the binder from BleServiceImpl.onBind, which always returns a
            // LocalBinder.
            BleHal.this.service = ((BleServiceImpl.LocalBinder) service).getService();
            // Releases the getService caller that is blocked in awaitServiceReady.
            countDownServiceReady();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clearing the field makes the next getService bind again instead of using the
            // disconnected instance.
            service = null;
        }

        private void countDownServiceReady() {
            if (serviceReadyLatch != null) {
                serviceReadyLatch.countDown();
                // Nulling the field after the count-down makes later reconnect callbacks skip the
                // latch and tells awaitServiceReady that no wait is needed.
                serviceReadyLatch = null;
            }
        }
    };

    /**
     * The maps are created before MSG_REGISTER_RECEIVER is posted, so receiver registration on the
     * HandlerThread happens only after both maps exist. The Handler is not kept, but its thread
     * keeps its looper running.
     */
    private BleHal() {
        HandlerThread handlerThread = new HandlerThread(BleHal.class.getSimpleName());
        handlerThread.start();
        Handler handler = new Handler(handlerThread.getLooper(), this);
        notifyCallbacks = new ConcurrentHashMap<>();
        connectListeners = new ConcurrentHashMap<>();
        handler.obtainMessage(MSG_REGISTER_RECEIVER).sendToTarget();
    }

    /**
     * The single instance is created on the first call, when InstanceHolder is initialized.
     */
    public static BleHal getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Forgets both the notification callbacks and the connect-state listener for one address.
     */
    private void removeDeviceCallbacks(String address) {
        notifyCallbacks.remove(address);
        connectListeners.remove(address);
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Only MSG_REGISTER_RECEIVER is handled; returning false lets the Handler's own
        // handleMessage see any other code.
        if (MSG_REGISTER_RECEIVER == msg.what) {
            registerBluetoothReceiver();
            return true;
        }
        return false;
    }

    private void registerBluetoothReceiver() {
        uSDKLogger.d("BLE", "HAL", "registerBluetoothReceiver", new Object[0]);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action.character_changed");
        intentFilter.addAction("action.connect_state_changed");
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        Context context = SdkConfig.getInstance().getContext();
        // Without a Context nothing is registered and no event reaches any listener; this runs
        // once from the constructor and is not retried.
        if (null == context) {
            uSDKLogger.e("BLE", "HAL", "registerBluetoothReceiver failed", new Object[0]);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(stateReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(stateReceiver, intentFilter);
        }
    }

    private void awaitServiceReady() {
        try {
            // The volatile field is read once, so the null check and the await use the same latch
            // even if onServiceConnected clears the field in between.
            CountDownLatch latch = serviceReadyLatch;
            // A null latch means onServiceConnected has already run and set the service.
            if (latch != null) {
                latch.await();
            }
        } catch (InterruptedException e) {
            // On interrupt the method restores the interrupt flag and returns; service may still
            // be null, and sendRequest then reports ERR_INTERNAL.
            uSDKLogger.e("BLE", "HAL", "waitServiceReady interrupt!", new Object[0]);
            Thread.currentThread().interrupt();
        }
    }

    private void bindService() {
        // The latch is created before binding, so a connection callback that arrives before
        // awaitServiceReady still finds a latch to count down.
        serviceReadyLatch = new CountDownLatch(1);
        Context context = SdkConfig.getInstance().getContext();
        if (null == context) {
            // With no Context to bind with, the process-wide instance is used directly.
            this.service = BleServiceImpl.getInstance();
        } else {
            Intent intent = new Intent(context, BleServiceImpl.class);
            // Blocks until onServiceConnected counts the latch down.
            if (context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)) {
                awaitServiceReady();
            } else {
                // Android expects unbindService even when bindService returned false. service
                // stays null here, so the pending request fails with ERR_INTERNAL.
                context.unbindService(serviceConnection);
            }
        }
    }

    /**
     * Double-checked locking: only one caller binds while the others wait on the monitor and then
     * reuse its result. The method returns null if binding failed or the wait was interrupted.
     */
    private BleServiceImpl getService() {
        if (service == null) {
            synchronized (this) {
                if (service == null) {
                    bindService();
                }
            }
        }
        return service;
    }

    /**
     * Every success bundle is unpacked into onResp. Failures use the same onResp with the error
     * code and null or -1 fields, so the listener can tell them apart only by the code and the
     * null address.
     */
    public void startScan(final ScanListener listener) {
        BleRequest request = BleRequest.search(new ICallback<Bundle>() {
            @Override
            public void onSuccess(Bundle bundle) {
                handleBundle(bundle);
            }

            public void handleBundle(Bundle bundle) {
                if (listener != null && bundle != null) {
                    // The class loader is set before any read so the bundle unparcels with this
                    // app's classes.
                    bundle.setClassLoader(getClass().getClassLoader());
                    // Absent keys give code -1, an empty address and name, rssi -1 and a null scan
                    // record.
                    int code = bundle.getInt("extra.code", -1);
                    String address = bundle.getString("extra.address", "");
                    String name = bundle.getString("extra.name", "");
                    int rssi = bundle.getInt("extra.rssi", -1);
                    byte[] scanRecord = bundle.getByteArray("extra.scan.record");
                    listener.onResp(code, address, name, rssi, scanRecord);
                }
            }

            @Override
            public void onFailure(uSDKError error) {
                if (listener != null && error != null) {
                    listener.onResp(error.getCode(), null, null, -1, null);
                }
            }
        });
        this.sendRequest(request);
    }

    public void stopScan(final ICallback<Void> callback) {
        BleRequest request = BleRequest.searchStop(new ICallback<Bundle>() {
            @Override
            public void onSuccess(Bundle bundle) {
                handleBundle(bundle);
            }

            public void handleBundle(Bundle bundle) {
                if (callback != null) {
                    // Success always reports null, whatever the bundle holds.
                    callback.onSuccess(null);
                }
            }

            @Override
            public void onFailure(uSDKError error) {
                if (callback != null && error != null) {
                    callback.onFailure(error);
                }
            }
        });
        this.sendRequest(request);
    }

    /**
     * The profile comes from a connect request: its success bundle holds a JSON string under
     * extra.gatt.profile, which arrives as null if the key is absent.
     */
    public void getGattProfile(String address, final ICallback<String> callback) {
        BleRequest request = BleRequest.connect(address, new ICallback<Bundle>() {
            @Override
            public void onSuccess(Bundle bundle) {
                handleBundle(bundle);
            }

            public void handleBundle(Bundle bundle) {
                // With a null bundle the caller's callback gets neither a success nor a failure.
                if (callback != null && bundle != null) {
                    bundle.setClassLoader(getClass().getClassLoader());
                    String json = bundle.getString("extra.gatt.profile");
                    callback.onSuccess(json);
                }
            }

            @Override
            public void onFailure(uSDKError error) {
                if (callback != null && error != null) {
                    callback.onFailure(error);
                }
            }
        });
        this.sendRequest(request);
    }

    public void disconnect(final String address, final ICallback<Void> callback) {
        // Callbacks are dropped before the request is sent, so events for this address are ignored
        // from now on, even if the disconnect later fails.
        removeDeviceCallbacks(address);
        BleRequest request = BleRequest.disconnect(address, new ICallback<Bundle>() {
            @Override
            public void onSuccess(Bundle bundle) {
                handleBundle(bundle);
            }

            public void handleBundle(Bundle bundle) {
                if (callback != null) {
                    callback.onSuccess(null);
                }
            }

            @Override
            public void onFailure(uSDKError error) {
                if (callback != null && error != null) {
                    callback.onFailure(error);
                }
            }
        });
        this.sendRequest(request);
    }

    public void readCharacteristic(String address, String service, String character, final ICallback<byte[]> callback) {
        BleRequest request = BleRequest.readCharacteristic(address, service, character, new ICallback<Bundle>() {
            @Override
            public void onSuccess(Bundle bundle) {
                handleBundle(bundle);
            }

            public void handleBundle(Bundle bundle) {
                if (callback != null && bundle != null) {
                    bundle.setClassLoader(getClass().getClassLoader());
                    // Passes the raw value bytes, or null if the bundle lacks extra.byte.value.
                    byte[] data = bundle.getByteArray("extra.byte.value");
                    callback.onSuccess(data);
                }
            }

            @Override
            public void onFailure(uSDKError error) {
                if (callback != null && error != null) {
                    callback.onFailure(error);
                }
            }
        });
        this.sendRequest(request);
    }

    public void writeCharacteristic(String address, String service, String character, byte[] value, final ICallback<Void> callback) {
        BleRequest request = BleRequest.writeCharacteristic(address, service, character, value, new ICallback<Bundle>() {
            @Override
            public void onSuccess(Bundle bundle) {
                handleBundle(bundle);
            }

            public void handleBundle(Bundle bundle) {
                if (callback != null) {
                    callback.onSuccess(null);
                }
            }

            @Override
            public void onFailure(uSDKError error) {
                if (callback != null && error != null) {
                    callback.onFailure(error);
                }
            }
        });
        this.sendRequest(request);
    }

    public void writeCharacteristicNoResponse(String address, String service, String character, byte[] value, final ICallback<Void> callback) {
        BleRequest request = BleRequest.writeCharacteristicNoResponse(address, service, character, value, new ICallback<Bundle>() {
            @Override
            public void onSuccess(Bundle bundle) {
                handleBundle(bundle);
            }

            public void handleBundle(Bundle bundle) {
                if (callback != null) {
                    callback.onSuccess(null);
                }
            }

            @Override
            public void onFailure(uSDKError error) {
                if (callback != null && error != null) {
                    callback.onFailure(error);
                }
            }
        });
        this.sendRequest(request);
    }

    public void readDescriptor(String address, String service, String character, String descriptor, final ICallback<byte[]> callback) {
        BleRequest request = BleRequest.readDescriptor(address, service, character, descriptor, new ICallback<Bundle>() {
            @Override
            public void onSuccess(Bundle bundle) {
                handleBundle(bundle);
            }

            public void handleBundle(Bundle bundle) {
                if (callback != null && bundle != null) {
                    bundle.setClassLoader(getClass().getClassLoader());
                    byte[] data = bundle.getByteArray("extra.byte.value");
                    callback.onSuccess(data);
                }
            }

            @Override
            public void onFailure(uSDKError error) {
                if (callback != null && error != null) {
                    callback.onFailure(error);
                }
            }
        });
        this.sendRequest(request);
    }

    /**
     * The callback is typed for byte[], but on success it always receives null.
     */
    public void writeDescriptor(String address, String service, String character, String descriptor, byte[] value, final ICallback<byte[]> callback) {
        BleRequest request = BleRequest.writeDescriptor(address, service, character, descriptor, value, new ICallback<Bundle>() {
            @Override
            public void onSuccess(Bundle bundle) {
                handleBundle(bundle);
            }

            public void handleBundle(Bundle bundle) {
                if (callback != null) {
                    callback.onSuccess(null);
                }
            }

            @Override
            public void onFailure(uSDKError error) {
                if (callback != null && error != null) {
                    callback.onFailure(error);
                }
            }
        });
        this.sendRequest(request);
    }

    /**
     * The callback is stored only after the request succeeds and after its own onSuccess has run.
     * A later enable for the same address and characteristic replaces it.
     */
    public void enableNotification(final String address, final String service, final String character, final NotifyCallback<Void> callback) {
        BleRequest request = BleRequest.enableNotification(address, service, character, new ICallback<Bundle>() {
            @Override
            public void onSuccess(Bundle bundle) {
                handleBundle(bundle);
            }

            public void handleBundle(Bundle bundle) {
                if (callback != null) {
                    callback.onSuccess(null);
                }
                HashMap<String, NotifyCallback<Void>> callbackHashMap = notifyCallbacks.get(address);
                if (callbackHashMap == null) {
                    callbackHashMap = new HashMap<>();
                    // The map for an address is created the first time something is enabled on it.
                    notifyCallbacks.put(address, callbackHashMap);
                }
                callbackHashMap.put(toKey(service, character), callback);
            }

            @Override
            public void onFailure(uSDKError error) {
                if (callback != null && error != null) {
                    callback.onFailure(error);
                }
            }
        });
        this.sendRequest(request);
    }

    public void disableNotification(final String address, final String service, final String character, final ICallback<Void> callback) {
        BleRequest request = BleRequest.disableNotification(address, service, character, new ICallback<Bundle>() {
            @Override
            public void onSuccess(Bundle bundle) {
                handleBundle(bundle);
            }

            public void handleBundle(Bundle bundle) {
                if (callback != null) {
                    callback.onSuccess(null);
                }
                HashMap<String, NotifyCallback<Void>> callbackHashMap = notifyCallbacks.get(address);
                if (callbackHashMap == null) {
                    return;
                }
                // Removing the last key leaves an empty map for the address, which the receiver
                // treats the same as having no callbacks.
                callbackHashMap.remove(toKey(service, character));
            }

            @Override
            public void onFailure(uSDKError error) {
                if (callback != null && error != null) {
                    callback.onFailure(error);
                }
            }
        });
        this.sendRequest(request);
    }

    /**
     * Uses the same notifyCallbacks map and key as enableNotification, so on one characteristic an
     * indication callback and a notification callback replace each other.
     */
    public void enableIndication(final String address, final String service, final String character, final NotifyCallback<Void> callback) {
        BleRequest request = BleRequest.enableIndication(address, service, character, new ICallback<Bundle>() {
            @Override
            public void onSuccess(Bundle bundle) {
                handleBundle(bundle);
            }

            public void handleBundle(Bundle bundle) {
                if (callback != null) {
                    callback.onSuccess(null);
                }
                HashMap<String, NotifyCallback<Void>> callbackHashMap = notifyCallbacks.get(address);
                if (callbackHashMap == null) {
                    callbackHashMap = new HashMap<>();
                    notifyCallbacks.put(address, callbackHashMap);
                }
                callbackHashMap.put(toKey(service, character), callback);
            }

            @Override
            public void onFailure(uSDKError error) {
                if (callback != null && error != null) {
                    callback.onFailure(error);
                }
            }
        });
        this.sendRequest(request);
    }

    public void disableIndication(final String address, final String service, final String character, final ICallback<Void> callback) {
        BleRequest request = BleRequest.disableIndication(address, service, character, new ICallback<Bundle>() {
            @Override
            public void onSuccess(Bundle bundle) {
                handleBundle(bundle);
            }

            public void handleBundle(Bundle bundle) {
                if (callback != null) {
                    callback.onSuccess(null);
                }
                HashMap<String, NotifyCallback<Void>> callbackHashMap = notifyCallbacks.get(address);
                if (callbackHashMap == null) {
                    return;
                }
                callbackHashMap.remove(toKey(service, character));
            }

            @Override
            public void onFailure(uSDKError error) {
                if (callback != null && error != null) {
                    callback.onFailure(error);
                }
            }
        });
        this.sendRequest(request);
    }

    /**
     * A null callback removes the listener for the address; any other value replaces the previous
     * listener.
     */
    public void setConnectStateListener(String address, ConnectStateListener callback) {
        if (callback != null) {
            connectListeners.put(address, callback);
        } else {
            connectListeners.remove(address);
        }
    }

    public void setStateListener(StateListener listener) {
        stateListener = listener;
    }

    /**
     * Joins the parts the way Arrays.toString does, so ("A", "B") gives "[A, B]"; registration and
     * lookup must pass the same parts in the same order.
     */
    private String toKey(String... paths) {
        return Arrays.toString(paths);
    }

    /**
     * getService may block while it binds. If it returns null, the request never reaches the
     * service and its callback gets ERR_INTERNAL at once, on the calling thread.
     */
    private void sendRequest(BleRequest request) {
        try {
            BleServiceImpl localService = this.getService();
            if (localService != null) {
                localService.sendRequest(request);
            } else {
                ICallback<Bundle> callback = request.getCallback();
                if (callback != null) {
                    callback.onFailure(ErrorConst.ERR_INTERNAL.toError());
                }
            }
        } catch (Exception e) {
            // Any exception is logged and reported to the request's callback as ERR_INTERNAL.
            uSDKLogger.e("BLE", "HAL", "callService exception: %s ", new Object[]{e});
            ICallback<Bundle> callback = request.getCallback();
            if (callback != null) {
                callback.onFailure(ErrorConst.ERR_INTERNAL.toError());
            }
        }
    }

    private static class InstanceHolder {
        /**
         * Class initialization creates this exactly once, on the first access to InstanceHolder.
         */
        private static BleHal INSTANCE = new BleHal();
    }
}
