/*
 * A bound Android service that runs BLE requests one at a time. sendRequest posts each BleRequest
 * to a Handler on the main looper. handleMessage then reads the request's mode, address, UUIDs,
 * descriptor, value and callback, and either starts or stops a scan through BleScanManager or
 * queues a GATT operation in BleQueueRegistry. BleHal reaches the service through LocalBinder, or
 * through getInstance when it has no Context.
 */
package com.galdarix.uhome.ble.hal;

import android.annotation.TargetApi;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.uhome.ble.hal.callback.BleScanManager;
import com.galdarix.uhome.ble.hal.gatt.BleQueueRegistry;
import com.galdarix.uhome.ble.hal.core.gatt.request.BleRequest;
import com.galdarix.uhome.usdk.base.api.ICallback;

/**
 * 只提供HAL 接口
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class BleServiceImpl extends Service implements Handler.Callback {
    /**
     * Returned by every onBind; BleHal casts it to LocalBinder to get this instance.
     */
    private final IBinder binder = new LocalBinder();
    /**
     * A main-looper handler, so requests posted from any thread run one after another on the main
     * thread, in the order they were posted.
     */
    private Handler handler = new Handler(Looper.getMainLooper(), this);

    public static BleServiceImpl getInstance() {
        return ServiceHolder.INSTANCE;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return this.binder;
    }

    /**
     * Only posts the request and returns; no callback runs inside this call.
     */
    public void sendRequest(BleRequest request) {
        Message message = handler.obtainMessage();
        message.obj = request;
        message.sendToTarget();
    }

    @Override
    public boolean handleMessage(Message message) {
        // The handler is private and only sendRequest posts to it, so obj is always a BleRequest.
        BleRequest req = (BleRequest) message.obj;
        BleRequest.RequestMode mode = req.getRequestMode();
        String address = req.getAddress();
        String service = req.getServiceUuid();
        String character = req.getCharacteristicUuid();
        // descriptor and value are read only in the cases that use them.
        String descriptor;
        byte[] value;
        ICallback<Bundle> callback = req.getCallback();
        uSDKLogger.d("BLE", "HAL", "handleMessage BleRequestMode = %s .", new Object[]{req});
        switch (mode) {
            case SEARCH:
                BleScanManager.getInstance().startScan(callback);
                break;
            case SEARCH_STOP:
                BleScanManager.getInstance().stopScan(callback);
                break;
            case CONNECT:
                BleQueueRegistry.getInstance().enqueueConnect(address, callback);
                break;
            case DISCONNECT:
                BleQueueRegistry.getInstance().enqueueDisconnect(address, callback);
                break;
            case WRITE_CHARACTERISTIC:
                value = req.getValue();
                BleQueueRegistry.getInstance().enqueueWrite(address, service, character, value, callback);
                break;
            case READ_CHARACTERISTIC:
                BleQueueRegistry.getInstance().enqueueDescriptor(address, service, character, callback);
                break;
            case WRITE_CHARACTERISTIC_NO_RSP:
                value = req.getValue();
                BleQueueRegistry.getInstance().enqueueWriteNoResponse(address, service, character, value, callback);
                break;
            case WRITE_DESCRIPTOR:
                value = req.getValue();
                descriptor = req.getDescriptorUuid();
                BleQueueRegistry.getInstance().enqueueWriteCharacteristic(address, service, character, descriptor, value, callback);
                break;
            case READ_DESCRIPTOR:
                descriptor = req.getDescriptorUuid();
                BleQueueRegistry.getInstance().enqueueRead(address, service, character, descriptor, callback);
                break;
            case ENABLE_NOTIFICATION:
                BleQueueRegistry.getInstance().enqueueNotify(address, service, character, callback);
                break;
            case DISABLE_NOTIFICATION:
                BleQueueRegistry.getInstance().enqueueIndicate(address, service, character, callback);
                break;
            default:
                break;
        }

        // Returning true marks every message as handled, including modes that match no case.
        return true;
    }

    /**
     * A local binder returns the service object itself, so it works only for clients in the same
     * process.
     */
    public class LocalBinder extends Binder {
        public BleServiceImpl getService() {
            return BleServiceImpl.this;
        }
    }

    /**
     * Holds the instance that getInstance returns; it is created on the first access to this
     * class.
     */
    private static class ServiceHolder {
        private static BleServiceImpl INSTANCE = new BleServiceImpl();
    }
}
