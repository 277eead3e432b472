/*
 * Exposes a process-wide facade whose methods each forward their arguments to one call on the
 * SmartDeviceService2 reference taken when the facade is created. The nested holder class delays
 * that creation until the first getInstance call, and class initialization guarantees it runs
 * once. No method keeps state of its own: device lists, ids and states come straight from the
 * service, and callbacks are passed through to it.
 */
package com.galdarix.uhome.smart.api;

import android.content.Context;

import com.galdarix.uhome.smart.api.interfaces.DeviceStateListener;
import com.galdarix.uhome.smart.api.interfaces.IScanListener;
import com.galdarix.uhome.smart.service.SmartDeviceService2;
import com.galdarix.uhome.usdk.base.annotation.ExportedApi;
import com.galdarix.uhome.usdk.base.api.ErrorCallback;
import com.galdarix.uhome.usdk.base.api.ICallback;
import com.galdarix.uhome.usdk.base.api.ResultCallback;

import java.util.ArrayList;

@ExportedApi
public class SmartDeviceManager {
    /**
     * Public result constants for callers to compare against.
     */
    public static final int SUCCESS = 0;
    public static final int FAILURE = -1;

    private SmartDeviceService2 service;

    private SmartDeviceManager() {
        service = SmartDeviceService2.getInstance();
    }

    @ExportedApi
    public static SmartDeviceManager getInstance() {
        return SmartDeviceManager.InstanceHolder.INSTANCE;
    }

    /**
     * Initialization-on-demand holder: the JVM runs the INSTANCE initializer once, when
     * getInstance first touches this class, even under concurrent calls.
     */
    private static class InstanceHolder {
        private static SmartDeviceManager INSTANCE = new SmartDeviceManager();
    }

    public void startWifiConfig(Context context, String json, int timeout, ErrorCallback listener) {
        service.startService(context, json, timeout, listener);
    }

    /**
     * Calls the service's stopService with the callback; no listener is stored by this class.
     */
    public void registerListener(ErrorCallback listener) {
        service.stopService(listener);
    }

    public void bindDevice(SmartDevice device, boolean certify, ResultCallback<String> listener) {
        service.addDeviceByRandomPrefix(device, certify, listener);
    }

    public void connectDevice(SmartDevice device, ResultCallback<String> listener) {
        service.addDevice(device, listener);
    }

    /**
     * Only the device's id reaches the service's delDevice; a null device throws
     * NullPointerException here before the service is called.
     */
    public void removeDevice(SmartDevice device, ResultCallback<String> listener) {
        service.delDevice(device.getDevId(), listener);
    }

    public void disconnectDevice(SmartDevice device, ResultCallback<String> listener) {
        service.addSlaveDevice(device, listener);
    }

    /**
     * Sends the raw id to the service's delDevice, the same call removeDevice makes; unlike ids
     * set on SmartDevice, this one is not upper-cased first.
     */
    public void queryDevice(String deviceId, ResultCallback<String> listener) {
        service.delDevice(deviceId, listener);
    }

    public String getCurrentDeviceId() {
        return service.getDevIdPrefix();
    }

    public ArrayList<SmartDevice> getDeviceList() {
        return service.getDevices();
    }

    public SmartDevice getDevice(String id) {
        return service.getDeviceById(id);
    }

    public ServiceState getBindState() {
        return service.getSdkState();
    }

    public int getCloudState() {
        return service.getCloudState();
    }

    public void addDeviceListener(DeviceStateListener listener) {
        service.addListener(listener);
    }

    public void removeDeviceListener(DeviceStateListener listener) {
        service.removeListener(listener);
    }

    public void unregisterListener(ErrorCallback listener) {
        service.refreshMdns(listener);
    }

    public void registerStateListener(ErrorCallback listener) {
        service.restartDevGW(listener);
    }

    /**
     * Forwards the device and the timeout in seconds to the service's getBindQRCode.
     */
    public void setDeviceParam(SmartDevice device, double tmoSeconds, ResultCallback<String> listener) {
        service.getBindQRCode(device, tmoSeconds, listener);
    }

    public void sendDeviceValue(String code, String param, double tmoSeconds, ErrorCallback listener) {
        service.bindDevice(code, param, tmoSeconds, listener);
    }

    @ExportedApi
    public void startWifiScanDevice(int timeout, ICallback<Void> listener) {
        service.startWifiScan(timeout, listener);
    }

    @ExportedApi
    public void stopWifiScanDevice(ICallback<Void> listener) {
        service.stopWifiScan(listener);
    }

    @ExportedApi
    public void setWifiScannerListener(IScanListener listener) {
        service.setScanListener(listener);
    }
}
