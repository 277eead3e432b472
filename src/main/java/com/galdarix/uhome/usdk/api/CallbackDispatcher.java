/*
 * A single process-wide hub that fans each SDK event out to every INotifyListener added to it, in
 * the order they were added. Most events are forwarded unchanged. Device add and remove lists are
 * first filtered down to the device manager's interested types, and empty sub-device or base-info
 * lists are dropped before any listener sees them. shutdown releases every listener and empties
 * the list, so events after it reach nobody until listeners are added again.
 */
package com.galdarix.uhome.usdk.api;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.uhome.usdk.api.interfaces.INotifyListener;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 消息通知中心
 */
public class CallbackDispatcher {

    /**
     * Copy-on-write, so each for-each loop walks a snapshot. A listener added or cleared on
     * another thread mid-dispatch causes no ConcurrentModificationException and is seen only from
     * the next event.
     */
    private List<INotifyListener> listeners = new CopyOnWriteArrayList<>();

    private CallbackDispatcher() {
    }

    /**
     * create single instance
     */
    private static class InstanceHolder {
        /**
         * The holder class is initialised on the first getInstance call, and JVM class
         * initialisation ensures a single instance even under concurrent first calls.
         */
        static final CallbackDispatcher INSTANCE = new CallbackDispatcher();
    }

    /**
     * A null listener is ignored. Duplicates are not checked, so a listener added twice receives
     * every event twice.
     */
    protected void addListener(INotifyListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    public static CallbackDispatcher getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public void onAlarm(uSDKDevice device, List<uSDKDeviceAlarm> alarms) {
        for (INotifyListener listener : listeners) {
            listener.onDeviceAlarm(device, alarms);
        }
    }

    public void onAttributeChange(uSDKDevice device, List<uSDKDeviceAttribute> attributes) {
        for (INotifyListener listener : listeners) {
            listener.onDeviceAttributeChange(device, attributes);
        }
    }

    public void onOnlineStatusChange(uSDKDevice device, uSDKDeviceStatusConst status, int errorType) {
        for (INotifyListener listener : listeners) {
            listener.onDeviceOnlineStatusChange(device, status, errorType);
        }
    }

    protected void onSubDevicesChange(uSDKDevice device, ArrayList<uSDKDevice> sub) {
        // A null or empty sub-device list ends here, before logging, so listeners never see an
        // empty change.
        if (sub == null || sub.isEmpty()) {
            return;
        }

        uSDKLogger.i("notifySubDevListChange---" + sub.size());
        for (INotifyListener listener : listeners) {
            listener.onSubDeviceListChange(device, sub);
        }
    }

    public void onDevicesAdded(ArrayList<uSDKDevice> added) {
        // The filtered list is built once, and the same instance is handed to every listener.
        ArrayList<uSDKDeviceTypeConst> types = uSDKDeviceManager.getSingleInstance().getInterestedDeviceTypes();
        ArrayList<uSDKDevice> findLst = DeviceListUtils.filterDevicesByType(added, types);
        // When no added device matches an interested type, this is logged as an error and no
        // listener is called.
        if (findLst == null || findLst.isEmpty()) {
            uSDKLogger.e("try to notify device add,but no suitable devices for %s", types);
            return;
        }

        for (INotifyListener listener : listeners) {
            listener.onDevicesAdd(findLst);
        }
    }

    public void onDevicesRemoved(ArrayList<uSDKDevice> removed, uSDKDeviceTypeConst... types) {
        // Filtering uses the device manager's current interested types, the same rule as for added
        // devices.
        ArrayList<uSDKDeviceTypeConst> typeLst = uSDKDeviceManager.getSingleInstance().getInterestedDeviceTypes();
        ArrayList<uSDKDevice> findLst = DeviceListUtils.filterDevicesByType(removed, typeLst);
        if (findLst == null || findLst.isEmpty()) {
            uSDKLogger.e("try to notify device remove,but no suitable devices for %s", typeLst);
            return;
        }

        for (INotifyListener listener : listeners) {
            listener.onDevicesRemove(findLst);
        }
    }

    public void onBaseInfoChange(List<uSDKDevice> devices) {
        // Null and empty lists stop here, so listeners always receive at least one device.
        if (devices == null || devices.isEmpty()) {
            uSDKLogger.e("try to notify device base info change,but device list is:%s ", devices);
            return;
        }

        for (INotifyListener listener : listeners) {
            listener.onDeviceBaseInfoChange(devices);
        }
    }

    public void onDeviceBound(String houseId, String deviceId) {
        // Both ids are forwarded. Dropping the house id happens downstream, inside the listeners.
        for (INotifyListener listener : listeners) {
            listener.onDeviceBind(houseId, deviceId);
        }
    }

    public void onDeviceUnbound(String houseId, String deviceId) {
        for (INotifyListener listener : listeners) {
            listener.onDeviceUnBind(houseId, deviceId);
        }
    }

    public void onSessionException(String token) {
        for (INotifyListener listener : listeners) {
            listener.onSessionException(token);
        }
    }

    public void onBusinessMessage(String msg) {
        for (INotifyListener listener : listeners) {
            listener.onBusinessMessage(msg);
        }
    }

    public void onCloudStateChange(uSDKCloudConnectionState state) {
        for (INotifyListener listener : listeners) {
            listener.onCloudConnectionStateChange(state);
        }
    }

    /**
     * Every listener is released before the list is cleared, so each one gets its release call
     * exactly once per shutdown.
     */
    public void shutdown() {
        for (INotifyListener listener : listeners) {
            listener.release();
        }
        listeners.clear();
    }
}
