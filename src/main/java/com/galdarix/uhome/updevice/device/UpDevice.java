package com.galdarix.uhome.updevice.device;

import com.galdarix.uhome.updevice.broker.UpDeviceBrokerHolder;
import com.galdarix.uhome.updevice.common.UpDeviceResult;
import com.galdarix.uhome.updevice.entity.UpDeviceCommand;

import io.reactivex.n;

/**
 * A device combines identity (deviceId, protocol, uniqueId), the prepare/release lifecycle,
 * listeners, receivers and commands with BLE, OTA, binding, FOTA and store capabilities.
 */
public interface UpDevice extends UpDeviceBrokerHolder, UpDeviceStore, UpDeviceBLE, UpDeviceOta, UpDeviceBound,UpDeviceFota {
    String deviceId();
    String protocol();
    String uniqueId();

    boolean isReady();

    n<UpDeviceResult<String>> prepare();
    n<UpDeviceResult<String>> release();
    void attach(UpDeviceListener listener);
    void detach(UpDeviceListener listener);
    void attachReceiver(UpDeviceReceiver listener);
    void detachReceiver(UpDeviceReceiver listener);
    n<UpDeviceResult<String>> executeCommand(UpDeviceCommand cmd, int timeout);
}
