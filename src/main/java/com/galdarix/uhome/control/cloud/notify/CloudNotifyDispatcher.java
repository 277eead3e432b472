/*
 * Holds the one process-wide list of CloudListener objects and fans each cloud event out to it.
 * Handlers call a public notify method, which captures the arguments in a lambda and passes it to
 * BaseDispatcher.dispatchToMainThread. When that runnable runs, the matching private dispatch
 * method loops over the listeners and calls the same-named callback on each. Listeners can be
 * added or removed from any thread at any time, including from inside a callback.
 */
package com.galdarix.uhome.control.cloud.notify;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.galdarix.uhome.usdk.base.dispatch.BaseDispatcher;

/**
 * Forwards cloud notifications to all registered listeners on the main thread.
 */
public class CloudNotifyDispatcher extends BaseDispatcher {
    /**
     * The holder class is initialised on the first getInstance call, and JVM class initialisation
     * makes that creation happen once even when several threads call at the same moment.
     */
    private static class InstanceHolder {
        private static CloudNotifyDispatcher INSTANCE = new CloudNotifyDispatcher();
    }
    /**
     * A copy-on-write list lets each dispatch loop iterate a snapshot, so adding or removing a
     * listener inside a callback throws no ConcurrentModificationException and does not change the
     * loop already running.
     */
    private List<CloudListener> listeners = new CopyOnWriteArrayList<>();

    public static CloudNotifyDispatcher getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Private so that the holder instance is the only dispatcher.
     */
    private CloudNotifyDispatcher() {
    }

    /**
     * Duplicates are not filtered: a listener added twice receives every event twice until it is
     * removed twice. A null listener is ignored.
     */
    public void addListener(CloudListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    /**
     * Removes one registration of the listener. Null and unknown listeners are ignored.
     */
    public void removeListener(CloudListener listener) {
        if (listener != null) {
            listeners.remove(listener);
        }
    }

    /**
     * The listener list is read when the queued runnable runs, not now, so a listener added after
     * this call but before the runnable executes still receives the event.
     */
    public void notifyCloudState(String state, int errNo) {
        dispatchToMainThread(() -> dispatchCloudState(state, errNo));
    }

    private void dispatchCloudState(String state, int errNo) {
        // Listeners are called in the order they were added. An exception from one stops delivery
        // to the listeners after it for this event.
        for (CloudListener listener : listeners) {
            listener.onCloudState(state, errNo);
        }
    }

    public void notifyCloudBusiness(String msg) {
        // The message is passed on unchanged; a null string reaches listeners as null.
        dispatchToMainThread(() -> dispatchCloudBusiness(msg));
    }

    private void dispatchCloudBusiness(String msg) {
        for (CloudListener listener : listeners) {
            listener.onCloudBusiness(msg);
        }
    }

    /**
     * Unlike the other events, the token travels with the device id here and in
     * notifyDeviceUnbind, so listeners can tell which session a bind belongs to.
     */
    public void notifyDeviceBind(String token, String deviceId, String typeId) {
        dispatchToMainThread(() -> dispatchDeviceBind(token, deviceId, typeId));
    }

    private void dispatchDeviceBind(String token, String deviceId, String typeId) {
        for (CloudListener listener : listeners) {
            listener.onDeviceBind(token, deviceId, typeId);
        }
    }

    public void notifyDeviceUnbind(String token, String deviceId) {
        dispatchToMainThread(() -> dispatchDeviceUnbind(token, deviceId));
    }

    private void dispatchDeviceUnbind(String token, String deviceId) {
        for (CloudListener listener : listeners) {
            listener.onDeviceUnbind(token, deviceId);
        }
    }

    /**
     * Only the token is forwarded; listeners receive exactly the string taken from the
     * notification.
     */
    public void notifyInvalidToken(String token) {
        dispatchToMainThread(() -> dispatchInvalidToken(token));
    }

    private void dispatchInvalidToken(String token) {
        for (CloudListener listener : listeners) {
            listener.onInvalidToken(token);
        }
    }

    public void notifyDeviceAdded(String deviceId, int online, String uplusId) {
        dispatchToMainThread(() -> dispatchDeviceAdded(deviceId, online, uplusId));
    }

    private void dispatchDeviceAdded(String deviceId, int online, String uplusId) {
        for (CloudListener listener : listeners) {
            listener.onDeviceAdded(deviceId, online, uplusId);
        }
    }

    /**
     * Handlers call this only after their module check has passed, so a non-cloud deletion never
     * reaches this queue.
     */
    public void notifyDeviceDeleted(String deviceId, int errNo, int reason) {
        dispatchToMainThread(() -> dispatchDeviceDeleted(deviceId, errNo, reason));
    }

    private void dispatchDeviceDeleted(String deviceId, int errNo, int reason) {
        for (CloudListener listener : listeners) {
            listener.onDeviceDeleted(deviceId, errNo, reason);
        }
    }

    /**
     * Five values are captured, and each listener receives them in the same order they arrive
     * here.
     */
    public void notifyCloudTrace(String traceId, String bid, String bname, String sys, int code) {
        dispatchToMainThread(() -> dispatchCloudTrace(traceId, bid, bname, sys, code));
    }

    private void dispatchCloudTrace(String traceId, String bid, String bname, String sys, int code) {
        for (CloudListener listener : listeners) {
            listener.onCloudTrace(traceId, bid, bname, sys, code);
        }
    }

    /**
     * The primitive handle and status are captured by value, so later changes to the source
     * notification cannot alter what listeners see.
     */
    public void notifyResourceConnectState(long handle, String transId, int status) {
        dispatchToMainThread(() -> dispatchResourceConnectState(handle, transId, status));
    }

    private void dispatchResourceConnectState(long handle, String transId, int status) {
        for (CloudListener listener : listeners) {
            listener.onResourceConnectState(handle, transId, status);
        }
    }

    /**
     * The data string can be large; it is captured once and the same reference is handed to every
     * listener.
     */
    public void notifyResourceData(long handle, String resName, String data) {
        dispatchToMainThread(() -> dispatchResourceData(handle, resName, data));
    }

    private void dispatchResourceData(long handle, String resName, String data) {
        for (CloudListener listener : listeners) {
            listener.onResourceData(handle, resName, data);
        }
    }

    public void notifyResourceEvent(long handle, int event) {
        dispatchToMainThread(() -> dispatchResourceEvent(handle, event));
    }

    private void dispatchResourceEvent(long handle, int event) {
        for (CloudListener listener : listeners) {
            listener.onResourceEvent(handle, event);
        }
    }

    /**
     * Firmware-update status is fanned out like every other event; no device filtering takes place
     * here.
     */
    public void notifyFotaStatus(String deviceId, int errNum, int status) {
        dispatchToMainThread(() -> dispatchFotaStatus(deviceId, errNum, status));
    }

    private void dispatchFotaStatus(String deviceId, int errNum, int status) {
        for (CloudListener listener : listeners) {
            listener.onFotaStatus(deviceId, errNum, status);
        }
    }

    /**
     * The six binding-report fields come from BusinessMsgHandler and are passed to listeners in
     * the same order.
     */
    public void notifyBusinessMsg(String dev, String upid, String upCodeT, int status, int errNo, String bindSn) {
        dispatchToMainThread(() -> dispatchBusinessMsg(dev, upid, upCodeT, status, errNo, bindSn));
    }

    /**
     * As in the other loops, a listener that throws stops delivery to the listeners registered
     * after it.
     */
    private void dispatchBusinessMsg(String dev, String upid, String upCodeT, int status, int errNo, String bindSn) {
        for (CloudListener listener : listeners) {
            listener.onBusinessMsg(dev, upid, upCodeT, status, errNo, bindSn);
        }
    }
}
