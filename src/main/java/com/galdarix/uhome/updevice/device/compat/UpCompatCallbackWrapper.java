/*
 * Bridges device events to the compatibility callback API. Registered as an UpDeviceListener, it
 * first pushes the reporting device's info and changed data into the owning UpCompatEngineDevice,
 * then fans the event out to registered callbacks. Devices without a parent notify device-change
 * callbacks, while devices with a parent notify sub-device callbacks along with that parent;
 * sub-device list changes always go to sub-device callbacks. Registration and notification share
 * the instance lock.
 */
package com.galdarix.uhome.updevice.device.compat;

import com.galdarix.uhome.updevice.device.UpDevice;
import com.galdarix.uhome.updevice.device.UpDeviceListener;
import com.galdarix.uhome.updevice.device.compat.api.UpDeviceChangeCallback;
import com.galdarix.uhome.updevice.device.compat.api.UpSubDevChangeCallback;

import java.util.ArrayList;
import java.util.List;

class UpCompatCallbackWrapper implements UpDeviceListener {

    /**
     * Both lists keep registration order without duplicates; add ignores null and already-present
     * callbacks, and remove ignores null.
     */
    private final List<UpDeviceChangeCallback> deviceCallbackList = new ArrayList<UpDeviceChangeCallback>();
    private final List<UpSubDevChangeCallback> subDevCallbackList = new ArrayList<UpSubDevChangeCallback>();

    private final UpCompatEngineDevice compatEngineDevice;

    UpCompatCallbackWrapper(UpCompatEngineDevice compatEngineDevice) {
        this.compatEngineDevice = compatEngineDevice;
    }

    synchronized void addDeviceCallback(UpDeviceChangeCallback callback) {
        if (callback == null) {
            return;
        }
        if (!deviceCallbackList.contains(callback)) {
            deviceCallbackList.add(callback);
        }
    }

    synchronized void removeDeviceCallback(UpDeviceChangeCallback callback) {
        if (callback == null) {
            return;
        }
        // Removing during a notification on the same thread takes effect from the next event,
        // since the running loop iterates a copy.
        deviceCallbackList.remove(callback);
    }

    synchronized void clearDeviceCallback() {
        deviceCallbackList.clear();
    }

    synchronized void addSubDevCallback(UpSubDevChangeCallback callback) {
        if (callback == null) {
            return;
        }
        if (!subDevCallbackList.contains(callback)) {
            subDevCallbackList.add(callback);
        }
    }

    synchronized void removeSubDevCallback(UpSubDevChangeCallback callback) {
        if (callback == null) {
            return;
        }
        subDevCallbackList.remove(callback);
    }

    synchronized void clearSubDevCallback() {
        subDevCallbackList.clear();
    }

    @Override
    public void onDeviceReport(int reportChange, UpDevice upDevice) {
        UpCompatDeviceLog.logger().debug("onDeviceReport event={},device={}", reportChange, upDevice.getInfo().toString());
        // Every handled event refreshes device info before the event-specific data, and the engine
        // device is updated before any callback is notified; unknown event codes are ignored.
        switch (reportChange) {
            case UpDeviceListener.EVENT_BASE_INFO_CHANGE:
                compatEngineDevice.processDeviceInfo(upDevice.getInfo());
                notifyAttributesChange(upDevice);
                break;
            // A state change also updates the connection, but reaches callbacks as an attribute
            // change.
            case UpDeviceListener.EVENT_DEVICE_STATE_CHANGE:
                compatEngineDevice.processDeviceInfo(upDevice.getInfo());
                compatEngineDevice.processConnection(upDevice.getConnection());
                notifyAttributesChange(upDevice);
                break;
            case UpDeviceListener.EVENT_SUB_DEV_LIST_CHANGE:
                compatEngineDevice.processDeviceInfo(upDevice.getInfo());
                // The reporting device is passed as parent for its own list, regardless of whether
                // it has a parent itself.
                compatEngineDevice.processSubDevList(upDevice.getSubDevList());
                notifySubDevListChange(upDevice);
                break;
            case UpDeviceListener.EVENT_ATTRIBUTES_CHANGE:
                compatEngineDevice.processDeviceInfo(upDevice.getInfo());
                compatEngineDevice.processAttributes(upDevice.getAttributeList());
                notifyAttributesChange(upDevice);
                break;
            case UpDeviceListener.EVENT_DEVICE_CAUTION:
                compatEngineDevice.processDeviceInfo(upDevice.getInfo());
                compatEngineDevice.processCautions(upDevice.getCautionList());
                notifyDeviceCaution(upDevice);
                break;
            default:
                break;
        }
    }

    private synchronized void notifySubDevListChange(final UpDevice upDevice) {
        UpCompatDeviceLog.logger().debug("notifySubDevListChange device={}", upDevice.getInfo().toString());
        // The reporting device owns the sub-device list, so it is passed as the parent.
        List<UpDevice> list = upDevice.getSubDevList();
        // Iterates over a copy: the lock is reentrant, so a callback on this thread could add or
        // remove callbacks, and iterating the live list would then throw
        // ConcurrentModificationException.
        ArrayList<UpSubDevChangeCallback> callbackList = new ArrayList<UpSubDevChangeCallback>(subDevCallbackList);
        for (UpSubDevChangeCallback callback : callbackList) {
            callback.onSubDevListChange(upDevice, list);
        }
    }

    private synchronized void notifyAttributesChange(final UpDevice upDevice) {
        UpCompatDeviceLog.logger().debug("notifyAttributesChange device={}", upDevice.getInfo().toString());
        // The parent decides the audience: with no parent each device callback gets
        // onDeviceChange; otherwise each sub-device callback gets the parent and this device.
        UpDevice parent = upDevice.getParent();
        if (parent == null) {
            ArrayList<UpDeviceChangeCallback> callbackList = new ArrayList<UpDeviceChangeCallback>(deviceCallbackList);
            for (UpDeviceChangeCallback callback : callbackList) {
                callback.onDeviceChange(upDevice);
            }
        } else {
            ArrayList<UpSubDevChangeCallback> callbackList = new ArrayList<UpSubDevChangeCallback>(subDevCallbackList);
            for (UpSubDevChangeCallback callback : callbackList) {
                callback.onSubDevChange(parent, upDevice);
            }
        }
    }

    private synchronized void notifyDeviceCaution(final UpDevice upDevice) {
        UpCompatDeviceLog.logger().debug("notifyDeviceCaution device={}", upDevice.getInfo().toString());
        // Cautions follow the same parent rule as attribute changes, calling the alarm methods
        // instead.
        UpDevice parent = upDevice.getParent();
        if (parent == null) {
            ArrayList<UpDeviceChangeCallback> callbackList = new ArrayList<UpDeviceChangeCallback>(deviceCallbackList);
            for (UpDeviceChangeCallback callback : callbackList) {
                callback.onDeviceAlarm(upDevice);
            }
        } else {
            ArrayList<UpSubDevChangeCallback> callbackList = new ArrayList<UpSubDevChangeCallback>(subDevCallbackList);
            for (UpSubDevChangeCallback callback : callbackList) {
                callback.onSubDevAlarm(parent, upDevice);
            }
        }
    }

}
