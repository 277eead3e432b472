/*
 * Single dispatcher that hands Bluetooth data and OTA progress to app listeners on the main
 * thread. History and real-time data are routed per device: the listener is taken from the
 * LocalBleDevice held by BleControlService, and events for unknown devices or devices with no
 * listener are dropped with a warning. Progress goes to every registered BleProgressListener,
 * whatever the device id.
 */
package com.galdarix.uhome.control.local.ble;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.uhome.control.local.api.BleDeviceListener;
import com.galdarix.uhome.control.local.api.BleProgressListener;
import com.galdarix.uhome.control.local.api.LocalBleDevice;
import com.galdarix.uhome.control.local.ble2.BleControlService;
import com.galdarix.uhome.usdk.base.dispatch.BaseDispatcher;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class BleDeviceDispatcher extends BaseDispatcher implements BleDeviceListener {

    private static class InstanceHolder {
        static private BleDeviceDispatcher instance = new BleDeviceDispatcher();
    }

    public static BleDeviceDispatcher getInstance() {
        return InstanceHolder.instance;
    }

    @Override
    public void onHistoryData(String devId, int currentCount, int totalCount, byte[] data) {
        BleDeviceListener listener = getBleDeviceListener(devId);
        if (listener == null) {return;}

        // The listener is resolved on the calling thread and captured, so the posted task uses it
        // even if the device's listener changes before the task runs.
        dispatchToMainThread(() -> notifyHistory(listener, devId, currentCount, totalCount, data));
    }

    private static void notifyHistory(BleDeviceListener listener, String devId, int currentCount, int totalCount, byte[] data) {
        listener.onHistoryData(devId, currentCount, totalCount, data);
    }

    @Override
    public void onRealTimeData(String devId, byte[] data) {
        BleDeviceListener listener = getBleDeviceListener(devId);
        if (listener == null) {return;}

        dispatchToMainThread(() -> notifyRealTime(listener, devId, data));
    }

    private static void notifyRealTime(BleDeviceListener listener, String devId, byte[] data) {
        listener.onRealTimeData(devId, data);
    }

    private BleDeviceListener getBleDeviceListener(String devId) {
        // The cast assumes the service holds LocalBleDevice objects; an object of any other type
        // throws ClassCastException here.
        LocalBleDevice device = (LocalBleDevice) BleControlService.getInstance().getDevice(devId);
        if (device == null) {
            uSDKLogger.w("getBleDeviceListener with null LocalBLEDevice");
            return null;
        } else {
            BleDeviceListener l = device.init();
            if (l == null) {
                uSDKLogger.w("getBleDeviceListener with LocalBLEDevice no BleDeviceListener");
                return null;
            }

            return l;
        }
    }

    /**
     * The copy-on-write list lets add and remove run from any thread while notifyProgress iterates
     * over a snapshot.
     */
    private final List<BleProgressListener> listeners = new CopyOnWriteArrayList<>();

    public void addListener(BleProgressListener listener) {
        listeners.add(listener);
    }

    public void removeListener(BleProgressListener listener) {
        listeners.remove(listener);
    }

    public void notifyProgress(String deviceId, float progress) {
        for (BleProgressListener listener : listeners) {
            // One main-thread task is posted per listener, and each captures its own listener, so
            // removing a listener after this loop does not stop tasks already posted.
            dispatchToMainThread(() -> notifyProgressListener(listener, deviceId, progress));
        }
    }

    private static void notifyProgressListener(BleProgressListener listener, String deviceId, float progress) {
        listener.onProgress(deviceId, progress);
    }
}
