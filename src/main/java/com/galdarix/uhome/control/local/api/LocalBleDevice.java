/*
 * Represents a Bluetooth device driven through the BleControlService singleton, with which it
 * registers on creation. Calls take one of two paths: a device with an alias id is handled in Java
 * by toggling a lock flag and reporting success at once, while one without goes to the service's
 * connect, disconnect, read, write and operation calls keyed by getDevId(). The uplus id is
 * reconciled with the shadow DeviceEntity. The listener stored here is what BleDeviceDispatcher
 * fetches through init() to deliver history and real-time data.
 */
package com.galdarix.uhome.control.local.api;

import android.text.TextUtils;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.uhome.control.base.api.AbsControlDevice;
import com.galdarix.uhome.control.base.api.DeviceArgument;
import com.galdarix.uhome.control.base.device.BaseControlService;
import com.galdarix.uhome.control.local.ble2.BleControlService;
import com.galdarix.uhome.trace.api.Trace;
import com.galdarix.uhome.usdk.base.api.DeviceEntity;
import com.galdarix.uhome.usdk.base.api.DeviceEntityFactory;
import com.galdarix.uhome.usdk.base.api.ErrorCallback;
import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.api.ICallback;
import com.galdarix.uhome.usdk.base.delegate.DelegateCallback;
import com.galdarix.uhome.usdk.base.util.CallbackUtils;

import java.util.List;

/**
 * The local ble device.
 *
 */
public class LocalBleDevice extends AbsControlDevice {

    /**
     * Bluetooth id given by the caller; it is also passed to super and sent alongside getDevId()
     * when connecting.
     */
    private String bleDevId;
    private BleDeviceListener bleDeviceListener;
    private BleControlService deviceManager;

    public LocalBleDevice(String internalUDID, String bleDeviceID, String productID, String deviceType) {
        super(bleDeviceID, productID, deviceType);

        uSDKLogger.d("LocalBLEDevice create %s-%s-%s-%s", internalUDID, bleDeviceID,productID, deviceType);

        this.bleDevId = bleDeviceID;
        this.deviceManager = BleControlService.getInstance();
        // Registered under internalUDID, and setDevId(internalUDID) below makes getDevId() return
        // that same key, which unregisterDevice and the service calls use.
        this.deviceManager.registerDevice(internalUDID, this);

        this.refreshSubDevices();

        setDevId(internalUDID);
    }


    /**
     * 若shadow上报与缺省矛盾，shadow非null的时候，选择shadow的值
     *
     * @return shadow uplusid，若为null，返回缺省值，若都为null，则返回空
     */
    @Override
    public String getUplusId(){
        String deviceUplusId = super.getUplusId();
        DeviceEntity deviceEntity = DeviceEntityFactory.getInstance().getDeviceEntity(this.getDevId());
        String shadowUplusId = "";
        if (deviceEntity != null) {
            shadowUplusId = deviceEntity.getUplusId();
        }
        // When both values are present and equal, the device value is kept; otherwise a non-empty
        // shadow wins and is also stored as the device name, e.g. device "A" and shadow "B"
        // returns "B".
        if (!TextUtils.isEmpty(deviceUplusId) && !TextUtils.isEmpty(shadowUplusId) && shadowUplusId.equals(deviceUplusId)){
            return deviceUplusId;
        }
        if (!TextUtils.isEmpty(shadowUplusId)) {
            this.setDeviceName(shadowUplusId);
            return shadowUplusId;
        }
        // Reached only when the shadow is empty: the inherited value is read again and null
        // becomes an empty string.
        String uplusId = super.getUplusId();
        if (uplusId == null) {
            return "";
        }
        return uplusId;
    }

    @Override
    public void refreshProperties() {
        // doConnect leads to disconnectDevice, or only an unlock for aliased devices; whatever the
        // result, the device is then unregistered, and a failure is only logged.
        this.doConnect(new DelegateCallback((result) -> {
            if (result != ErrorConst.RET_USDK_OK) {
                uSDKLogger.i("destroy device<id=%s> first call disConnect, but disConnect fail<err id=%d>!!",
                        this.getDevId(), result.getErrorId());
            }
            this.deviceManager.unregisterDevice(this.getDevId());
        }));
    }

    @Override
    public void sendPowerState(boolean bPower, final ErrorCallback callback) {
        // Aliased device, so no link is opened: a locked device reports success straight away;
        // otherwise it locks itself and, when powering on, tells the service that the device
        // registered under the alias id is connected.
        if (this.getAliasId() != null) {
            if (this.isLocked()) {
                CallbackUtils.successCallback(callback, ErrorConst.RET_USDK_OK);
                return;
            }
            this.setLocked(true);
            if (bPower) {
                AbsControlDevice device = this.deviceManager.getDevice(this.getAliasId());
                if (device != null) {
                    this.deviceManager.notifyDeviceConnected(device);
                }
            }
            CallbackUtils.successCallback(callback, ErrorConst.RET_USDK_OK);
            return;

        }

        uSDKLogger.d("LocalBLEDevice<%s>　connect ...", this.getDevId(), this.bleDevId);
        // The callback is passed on, so completion is reported by the service rather than here.
        this.deviceManager.connectDevice3(this.getDevId(), this.bleDevId, this.getUplusId(),
                this.getDeviceModel(), this.getSecurityVersionName(), bPower, callback);
    }

    @Override
    public void doConnect(final ErrorCallback callback) {
        // Counterpart of the alias branch in sendPowerState: clearing the lock lets the next
        // sendPowerState act again instead of returning early.
        if (this.getAliasId() != null) {
            this.setLocked(false);
            CallbackUtils.successCallback(callback, ErrorConst.RET_USDK_OK);
            return;
        }

        uSDKLogger.d("LocalBLEDevice<%s>　disConnect ...", this.getDevId());
        this.deviceManager.disconnectDevice(this.getDevId(), callback);
    }

    public void setBleDeviceListener(BleDeviceListener l) {
        this.bleDeviceListener = l;
    }

    /**
     * Returns the listener stored by setBleDeviceListener, or null if none was set;
     * BleDeviceDispatcher drops data for devices where this is null.
     */
    public BleDeviceListener init() {
        return this.bleDeviceListener;
    }

    public void callbackBindError(ICallback<Void> cb) {
        // Forwards to the service's getBleHistory with this device id and the caller's callback.
        this.deviceManager.getBleHistory(this.getDevId(), cb);
    }

    public void connect(ICallback<Void> cb) {
        // Forwards to cancelBleHistory with this device id.
        this.deviceManager.cancelBleHistory(this.getDevId(), cb);
    }

    @Override
    public BaseControlService getDeviceManager() {
        return this.deviceManager;
    }

    @Override
    public void queryAuthDeviceState(String attrName, int secType, Trace trace, ICallback<String> callback) {
        uSDKLogger.d("LocalBLEDevice<%s>　readAttribute <%s>...", this.getDevId(), attrName);
        this.deviceManager.readAttrAsync(this.getDevId(), this.getAliasId(), getSubDeviceNumbers(), attrName, secType, trace, callback);
    }

    @Override
    public void authDeviceToken(String attrName, String attrVal, int secType, Trace trace, ICallback<Void> callback) {
        uSDKLogger.d("LocalBLEDevice<%s>　writeAttribute <%s> ", this.getDevId(), attrName);
        this.deviceManager.writeAttrAsync(this.getDevId(), this.getAliasId(), getSubDeviceNumbers(), attrName, attrVal, secType, trace, callback);
    }

    @Override
    public void sendProperties(String template, List<DeviceArgument> params, int secType, Trace trace, String programUuid, ICallback<Void> callback) {
        uSDKLogger.d("LocalBLEDevice<%s> execDeviceOperation <%s> args <%s> ", this.getDevId(), template, params);
        this.deviceManager.execOperationAsync(this.getDevId(), this.getAliasId(), getSubDeviceNumbers(), template, params, secType, trace, programUuid, callback);
    }

    @Override
    public void queryAllProperties(ErrorCallback callback) {
        uSDKLogger.d("LocalBLEDevice is not support");
    }

    @Override
    public synchronized ChannelHealth acquireChannel(int tcp) {
        // A new ChannelHealth is built on each call, so the diagnosed flag belongs to that
        // instance only: auto-diagnosis is allowed until its doDiagnosed has run once.
        return new ChannelHealth(tcp) {

            private boolean diagnosed = false;

            @Override
            protected boolean canAutoDiagnosed() {
                return !diagnosed;
            }

            @Override
            protected void doDiagnosed() {
                super.doDiagnosed();

                diagnosed = true;
            }

            @Override
            protected void onSyncUDU() {
                // A sync runs sendPowerState(false) with no callback: a connectDevice3 call
                // without power-on, or just a lock for an aliased device.
                sendPowerState(false, null);
            }
        };
    }

    @Override
    public String toString() {
        return "LocalBLEDevice{" +
                super.toString() +
                ", mBleDevId=" + this.bleDevId +
                ", mDevProtocolType=" + this.getDeviceType() +
                '}';
    }
}
