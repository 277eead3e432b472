/*
 * Serializes GATT requests for one device. Requests join a bounded pending list and run strictly
 * one at a time on the looper of the thread that created the queue. Every enqueue or finish posts
 * MSG_PROCESS_NEXT 10 ms later, and handling it starts the head of the list only when no request
 * is in flight. A running request must pass itself to onRequestFinished to free the slot. reset
 * cancels everything, closes the connection and reports success on the main thread.
 */
package com.galdarix.uhome.ble.hal.gatt;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.util.CollectionUtil;
import com.galdarix.uhome.ble.hal.api.gatt.request.BleRequest;
import com.galdarix.uhome.ble.hal.api.gatt.request.BundleRequest;
import com.galdarix.uhome.ble.hal.api.gatt.request.DescriptorRequest;
import com.galdarix.uhome.ble.hal.api.gatt.request.NotifyRequest;
import com.galdarix.uhome.ble.hal.api.gatt.request.ReadRequest;
import com.galdarix.uhome.ble.hal.api.gatt.request.WriteCharacteristicRequest;
import com.galdarix.uhome.ble.hal.api.gatt.request.WriteNoResponseRequest;
import com.galdarix.uhome.ble.hal.api.gatt.request.WriteRequest;
import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.api.ICallback;

import java.util.LinkedList;
import java.util.List;

public class BleRequestQueue implements Handler.Callback {

    private static final int MSG_PROCESS_NEXT = 0x20;
    /**
     * Caps only the pending list; the in-flight request is not counted. For example, with one
     * request running and 16 pending, a 17th new request fails.
     */
    private final static int MAX_REQUESTS = 16;

    /**
     * One connection per queue. It is attached to every accepted request and stays in place after
     * reset, so later requests reuse it.
     */
    GattConnection connection;

    private Handler workerHandler;
    private Handler mainHandler;

    private BleRequest currentRequest;
    private List<BleRequest> pendingRequests;

    private BleRequestQueue(String deviceId) {
        connection = new GattConnection(deviceId);
        pendingRequests = new LinkedList<>();
        // The queue must be created on a thread that has a Looper, because Looper.myLooper()
        // returns null otherwise. All request processing runs on that thread.
        workerHandler = new Handler(Looper.myLooper(), this);
        // Used only to deliver reset's callback on the main thread.
        mainHandler = new Handler(Looper.getMainLooper());
    }

    public static BleRequestQueue create(String deviceId) {
        return new BleRequestQueue(deviceId);
    }

    public void enqueueBundleRequest(ICallback<Bundle> callback) {
        addNewRequest(new BundleRequest(callback));
    }

    public void reset(ICallback<Bundle> callback) {
        if (null != currentRequest) {
            // currentRequest is cleared here, so a later onRequestFinished from the cancelled
            // request no longer matches and throws.
            currentRequest.cancel();
            currentRequest = null;
        }

        for (BleRequest request : pendingRequests) {
            request.cancel();
        }

        pendingRequests.clear();
        connection.closeGatt();

        // Posting rather than calling directly means the callback runs on the main thread after
        // reset has returned.
        mainHandler.post(() -> notifySuccess(callback));
    }

    private static void notifySuccess(ICallback callback) {
        if (null != callback) {
            callback.onSuccess(null);
        }
    }

    public void enqueueDescriptorRequest(String serviceId, String characteristicId, ICallback<Bundle> callback) {
        addNewRequest(new DescriptorRequest(serviceId, characteristicId, callback));
    }

    public void enqueueWriteRequest(String serviceId, String characteristicId, byte[] value, ICallback<Bundle> callback) {
        addNewRequest(new WriteRequest(serviceId, characteristicId, value, callback));
    }

    public void enqueueWriteNoResponseRequest(String serviceId, String characteristicId, byte[] value, ICallback<Bundle> callback) {
        addNewRequest(new WriteNoResponseRequest(serviceId, characteristicId, value, callback));
    }

    public void enqueueReadRequest(String serviceId, String characteristicId, String descriptor, ICallback<Bundle> callback) {
        addNewRequest(new ReadRequest(serviceId, characteristicId, descriptor, callback));
    }

    public void enqueueWriteCharacteristicRequest(String serviceId, String characteristicId, String descriptor, byte[] value, ICallback<Bundle> callback) {
        addNewRequest(new WriteCharacteristicRequest(serviceId, characteristicId, descriptor, value, callback));
    }

    public void enqueueNotifyRequest(String serviceId, String characteristicId, ICallback<Bundle> callback) {
        addNewRequest(new NotifyRequest(serviceId, characteristicId, true, callback));
    }

    public void enqueueIndicateRequest(String serviceId, String characteristicId, ICallback<Bundle> callback) {
        addNewRequest(new NotifyRequest(serviceId, characteristicId, false, callback));
    }

    /**
     * 请求结束时，调用此方法
     * 加入延迟调度间隔
     */
    public void onRequestFinished(BleRequest request) {
        // Only the in-flight request may free the slot. A stale or foreign request throws, and
        // currentRequest stays set.
        if (request != currentRequest) {
            throw new IllegalStateException("request not match");
        }
        currentRequest = null;
        scheduleNext(10);
    }

    private void addNewRequest(BleRequest request) {
        uSDKLogger.d("BLE", "HAL", "addNewRequest BleRequestMode = %s .", request);

        if (pendingRequests.size() < MAX_REQUESTS) {
            request.attach(connection);
            pendingRequests.add(request);
        } else {
            // A rejected request is never attached to the connection; it fails immediately with
            // ERR_INTERNAL.
            request.fail(ErrorConst.ERR_INTERNAL);
        }
        // Scheduling also happens after a rejection, which is harmless because processNext does
        // nothing while a request is busy or the list is empty.
        scheduleNext(10);
    }

    private void scheduleNext(long delay) {
        // Several messages may be queued at once; each one runs processNext, and the extra ones
        // return early.
        workerHandler.sendEmptyMessageDelayed(MSG_PROCESS_NEXT, delay);
    }

    private void processNext() {
        if (currentRequest != null) {
            return;
        }

        if (!CollectionUtil.isNullOrEmpty(pendingRequests)) {
            // The oldest request is taken first, giving FIFO order.
            currentRequest = pendingRequests.remove(0);
            // The request receives this queue so it can call onRequestFinished when it is done.
            currentRequest.execute(this);
        }
    }

    @Override
    public boolean handleMessage(Message message) {
        if (message.what == MSG_PROCESS_NEXT) {
            processNext();
        }
        // Every message is reported as handled, including ones with an unknown what value.
        return true;
    }

}
