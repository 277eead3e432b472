/*
 * Full device interface that adds identity, readiness, prepare and release, listener and receiver
 * registration, and command execution to broker access and the storage, BLE, OTA, binding and FOTA
 * capability interfaces.
 */
package com.galdarix.uhome.updevice.device;

import com.galdarix.uhome.updevice.broker.UpDeviceBrokerHolder;
import com.galdarix.uhome.updevice.common.UpDeviceResult;
import com.galdarix.uhome.updevice.entity.UpDeviceCommand;

import io.reactivex.Observable;

public interface UpDevice extends UpDeviceBrokerHolder, UpDeviceStore, UpDeviceBLE, UpDeviceOta, UpDeviceBound,UpDeviceFota {
    String deviceId();
    String protocol();
    String uniqueId();

    boolean isReady();

    Observable<UpDeviceResult<String>> prepare();
    Observable<UpDeviceResult<String>> release();
    /**
     * Listeners and receivers are registered separately; UpCommonDevice ignores receivers.
     */
    void attach(UpDeviceListener listener);
    void detach(UpDeviceListener listener);
    void attachReceiver(UpDeviceReceiver listener);
    void detachReceiver(UpDeviceReceiver listener);
    /**
     * Each command is sent with its own timeout and gives a string result.
     */
    Observable<UpDeviceResult<String>> executeCommand(UpDeviceCommand cmd, int timeout);
}
