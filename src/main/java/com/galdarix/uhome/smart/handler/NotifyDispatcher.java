/*
 * Fans out device and cloud notifications to registered listeners. Each public notify method
 * captures its arguments in a lambda and hands it to BaseDispatcher's dispatchToMainThread, which
 * decides when and on which thread the matching private deliver method runs. Each deliver method
 * loops over one listener list and calls one callback per listener: the thirteen methods from
 * notifyDeviceRead to notifyUsdkRequest use the DeviceMessageListener list, and the five from
 * notifyDeviceStateChanged on use the DeviceEventListener list. The two lists are filled
 * independently, and the instance is a lazily created singleton.
 */
package com.galdarix.uhome.smart.handler;

import com.galdarix.uhome.smart.model.ParamItem;
import com.galdarix.uhome.usdk.base.dispatch.BaseDispatcher;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class NotifyDispatcher extends BaseDispatcher {
    /**
     * Receives every notification from notifyDeviceRead through notifyUsdkRequest. Being
     * copy-on-write, a delivery loop iterates a snapshot, so a listener added or removed mid-loop
     * causes no ConcurrentModificationException and only affects later deliveries.
     */
    private final List<DeviceMessageListener> eventListeners = new CopyOnWriteArrayList<>();
    /**
     * Separate copy-on-write list read only by the last five notify methods, so a listener
     * registered here never receives the message callbacks.
     */
    private final List<DeviceEventListener> deviceListeners = new CopyOnWriteArrayList<>();

    /**
     * Private so the only instance is the one InstanceHolder creates for getInstance.
     */
    private NotifyDispatcher() {
    }

    public static NotifyDispatcher getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private static class InstanceHolder {
        private static NotifyDispatcher INSTANCE = new NotifyDispatcher();
    }

    public void addEventListener(DeviceMessageListener listener) {
        // Null is ignored, so the delivery loops never meet a null element.
        if (null == listener) {
            return;
        }
        // The contains check and the add are locked together so two concurrent adds of one
        // listener cannot both pass the check; each listener is held once and gets each event
        // once.
        synchronized (eventListeners) {
            if (!eventListeners.contains(listener)) {
                this.eventListeners.add(listener);
            }
        }
    }

    public void removeEventListener(DeviceMessageListener listener) {
        if (null == listener) {
            return;
        }
        // Needs no lock: a single remove on a copy-on-write list is atomic, and removing an absent
        // listener does nothing.
        this.eventListeners.remove(listener);
    }

    public void addDeviceListener(DeviceEventListener listener) {
        if (null == listener) {
            return;
        }
        synchronized (deviceListeners) {
            if (!deviceListeners.contains(listener)) {
                this.deviceListeners.add(listener);
            }
        }
    }

    public void removeDeviceListener(DeviceEventListener listener) {
        if (null == listener) {
            return;
        }
        this.deviceListeners.remove(listener);
    }

    public void notifyDeviceRead(String devId, int domainCode, String devType, int errCode) {
        // The lambda captures the argument values at call time; the listeners see them only when
        // the dispatcher runs deliverDeviceRead.
        dispatchToMainThread(() -> deliverDeviceRead(devId, domainCode, devType, errCode));
    }

    private void deliverDeviceRead(String devId, int domainCode, String devType, int errCode) {
        // An exception thrown by one listener ends this loop, so listeners after it miss that
        // event; the same holds for every deliver loop below.
        for (DeviceMessageListener l : eventListeners) {
            l.onDeviceRead(devId, domainCode, devType, errCode);
        }
    }

    public void notifyDeviceWrite(String jsonEvent, int obtainTime, String server_key, String jsonNotify, int errCode) {
        dispatchToMainThread(() -> deliverDeviceWrite(jsonEvent, obtainTime, server_key, jsonNotify, errCode));
    }

    private void deliverDeviceWrite(String jsonEvent, int obtainTime, String server_key, String jsonNotify, int errCode) {
        for (DeviceMessageListener l : eventListeners) {
            l.onDeviceWrite(jsonEvent, obtainTime, server_key, jsonNotify, errCode);
        }
    }

    public void notifyDeviceOp(String jsonDevList, int errCode, String thirdJson, ArrayList<ParamItem> infos, int status) {
        dispatchToMainThread(() -> deliverDeviceOp(jsonDevList, errCode, thirdJson, infos, status));
    }

    private void deliverDeviceOp(String jsonDevList, int errCode, String thirdJson, ArrayList infos, int status) {
        for (DeviceMessageListener l : eventListeners) {
            l.onDeviceOp(jsonDevList, errCode, thirdJson, infos, status);
        }
    }

    public void notifyStateChanged(int state, int errCode) {
        dispatchToMainThread(() -> deliverStateChanged(state, errCode));
    }

    private void deliverStateChanged(int state, int errCode) {
        for (DeviceMessageListener l : eventListeners) {
            l.onCloudState(state, errCode);
        }
    }

    /**
     * The lambda captures the buffer reference, not a copy of its bytes, so listeners see the
     * array as it is at delivery time.
     */
    public void notifyDataReceived(String jsonDevData, String thirdJson, byte[] buffer, int errCode) {
        dispatchToMainThread(() -> deliverDataReceived(jsonDevData, thirdJson, buffer, errCode));
    }

    private void deliverDataReceived(String jsonDevData, String thirdJson, byte[] buffer, int errCode) {
        for (DeviceMessageListener l : eventListeners) {
            l.onBusinessDown(jsonDevData, thirdJson, buffer, errCode);
        }
    }

    public void notifyBindWind(String jsonCmdResult, String thirdJson, int seqId, int errCode) {
        dispatchToMainThread(() -> deliverBindWind(jsonCmdResult, thirdJson, seqId, errCode));
    }

    private void deliverBindWind(String jsonCmdResult, String thirdJson, int seqId, int errCode) {
        for (DeviceMessageListener l : eventListeners) {
            l.onBindWindow(jsonCmdResult, thirdJson, seqId, errCode);
        }
    }

    public void notifyCloudMessage(String jsonProgress, int progress, int status, int errCode) {
        dispatchToMainThread(() -> deliverCloudMessage(jsonProgress, progress, status, errCode));
    }

    private void deliverCloudMessage(String jsonProgress, int progress, int status, int errCode) {
        for (DeviceMessageListener l : eventListeners) {
            l.onCloudMessage(jsonProgress, progress, status, errCode);
        }
    }

    public void notifyRecordChanged(String aid, String cid, int no, int ver, int rid, int status) {
        dispatchToMainThread(() -> deliverRecordChanged(aid, cid, no, ver, rid, status));
    }

    private void deliverRecordChanged(String aid, String cid, int no, int ver, int rid, int status) {
        for (DeviceMessageListener l : eventListeners) {
            l.onDeviceEvent(aid, cid, no, ver, rid, status);
        }
    }

    /**
     * Reaches listeners as onServiceStarting with the status and error code.
     */
    public void notifyErrorCode(int status, int errCode) {
        dispatchToMainThread(() -> deliverErrorCode(status, errCode));
    }

    private void deliverErrorCode(int status, int errCode) {
        for (DeviceMessageListener l : eventListeners) {
            l.onServiceStarting(status, errCode);
        }
    }

    /**
     * Reaches listeners as onServiceStarted with only the status.
     */
    public void notifyStatusCode(int status) {
        dispatchToMainThread(() -> deliverStatusCode(status));
    }

    private void deliverStatusCode(int status) {
        for (DeviceMessageListener l : eventListeners) {
            l.onServiceStarted(status);
        }
    }

    public void notifyBindResult(String aid, int cid, int no, int ver) {
        dispatchToMainThread(() -> deliverBindResult(aid, cid, no, ver));
    }

    private void deliverBindResult(String aid, int cid, int no, int ver) {
        for (DeviceMessageListener l : eventListeners) {
            l.onBindResult(aid, cid, no, ver);
        }
    }

    /**
     * Reaches listeners as onAuthToken, with the JSON message passed as the second argument.
     */
    public void notifyMessage(int status, String jsonMsg, int errCode) {
        dispatchToMainThread(() -> deliverMessage(status, jsonMsg, errCode));
    }

    private void deliverMessage(int status, String jsonMsg, int errCode) {
        for (DeviceMessageListener l : eventListeners) {
            l.onAuthToken(status, jsonMsg, errCode);
        }
    }

    /**
     * Reaches listeners as onRequestFailed with the same four values.
     */
    public void notifyUsdkRequest(String aid, int cid, int no, int ver) {
        dispatchToMainThread(() -> deliverUsdkRequest(aid, cid, no, ver));
    }

    private void deliverUsdkRequest(String aid, int cid, int no, int ver) {
        for (DeviceMessageListener l : eventListeners) {
            l.onRequestFailed(aid, cid, no, ver);
        }
    }

    /**
     * Goes to the DeviceEventListener list, not the message list, and reaches it as
     * onWifiScanStatus; WifiScanStatusHandler calls this.
     */
    public void notifyDeviceStateChanged(int state, int errCode) {
        dispatchToMainThread(() -> deliverDeviceStateChanged(state, errCode));
    }

    private void deliverDeviceStateChanged(int state, int errCode) {
        for (DeviceEventListener l : deviceListeners) {
            l.onWifiScanStatus(state, errCode);
        }
    }

    public void notifyDeviceEvent(String deviceId, String softApName, int alarmCount,
                                  int capability, int errCode) {
        // WifiAddDeviceHandler calls this; listeners receive the five values through
        // onWifiDeviceAdded.
        dispatchToMainThread(() -> deliverDeviceEvent(deviceId, softApName, alarmCount, capability, errCode));
    }

    private void deliverDeviceEvent(String deviceId, String softApName, int alarmCount, int capability, int errCode) {
        for (DeviceEventListener l : deviceListeners) {
            l.onWifiDeviceAdded(deviceId, softApName, alarmCount, capability, errCode);
        }
    }

    public void notifyDeviceName(String deviceName, int errCode) {
        // WifiDelDeviceHandler calls this; listeners receive the name and error code through
        // onWifiDeviceDeleted.
        dispatchToMainThread(() -> deliverDeviceName(deviceName, errCode));
    }

    private void deliverDeviceName(String deviceName, int errCode) {
        for (DeviceEventListener l : deviceListeners) {
            l.onWifiDeviceDeleted(deviceName, errCode);
        }
    }

    public void notifyRssiChanged(int deviceRssi, int errCode) {
        // Reaches DeviceEventListener objects as onCloudStateChanged with the RSSI value as its
        // first argument.
        dispatchToMainThread(() -> deliverRssiChanged(deviceRssi, errCode));
    }

    private void deliverRssiChanged(int deviceRssi, int errCode) {
        for (DeviceEventListener l : deviceListeners) {
            l.onCloudStateChanged(deviceRssi, errCode);
        }
    }

    public void notifyDeviceFault(int status, int errCode) {
        // Reaches DeviceEventListener objects as onCloudStatus with the status and error code.
        dispatchToMainThread(() -> deliverDeviceFault(status, errCode));
    }

    private  void deliverDeviceFault(int status, int errCode) {
        for (DeviceEventListener l : deviceListeners) {
            l.onCloudStatus(status, errCode);
        }
    }
}
