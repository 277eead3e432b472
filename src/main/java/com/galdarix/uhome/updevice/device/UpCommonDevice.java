/*
 * Device with no type-specific behaviour: every state callback for device info, cautions, raw
 * data, connection, attributes and subdevices is accepted and dropped. The extension-API prepare,
 * release and reload calls all emit the same ready-made success result at once. isExtApiPrepared
 * stays false and getExtApi gives null, matching the Void type parameter. All constructor
 * arguments go unchanged to UpDeviceBase.
 */
package com.galdarix.uhome.updevice.device;

import com.galdarix.uhome.updevice.UpDeviceFactory;
import com.galdarix.uhome.updevice.broker.UpDeviceBroker;
import com.galdarix.uhome.updevice.common.UpDeviceResult;
import com.galdarix.uhome.updevice.common.UpDeviceScheduler;
import com.galdarix.uhome.updevice.common.UpStringResult;
import com.galdarix.uhome.updevice.entity.UpDeviceAttribute;
import com.galdarix.uhome.updevice.entity.UpDeviceCaution;
import com.galdarix.uhome.updevice.entity.UpDeviceConnection;
import com.galdarix.uhome.updevice.entity.UpDeviceInfo;
import com.galdarix.uhome.updevice.entity.impl.DeviceFotaInfo;
import com.galdarix.uhome.updevice.entity.impl.DeviceFotaStatusInfo;
import com.galdarix.uhome.updevice.entity.impl.DeviceOtaStatusInfo;

import io.reactivex.Observable;

import java.util.List;

public class UpCommonDevice extends UpDeviceBase<Void> {
    /**
     * One shared success result is reused by all three extension-API lifecycle calls, so
     * subscribers always get this same message.
     */
    private final UpDeviceResult<String> commonResult = new UpStringResult.UpSuccessResult("This is a common device.");

    public UpCommonDevice(String uniqueId, UpDeviceInfo deviceInfo, UpDeviceBroker broker, UpDeviceFactory factory, UpDeviceScheduler scheduler) {
        super(uniqueId, deviceInfo, broker, factory, scheduler);
    }

    /**
     * These process overrides keep no state, so nothing from an update is visible on this object
     * afterwards.
     */
    @Override
    public void processDeviceInfo(UpDeviceInfo deviceInfo) {

    }

    @Override
    public void processCautions(List<UpDeviceCaution> cautions) {

    }

    @Override
    public void processReceived(String interfaceName, byte[] received) {

    }

    @Override
    public void processConnection(UpDeviceConnection connection) {

    }

    @Override
    public void processAttributes(List<UpDeviceAttribute> attributes) {

    }

    @Override
    public void processSubDevList(List<UpDevice> subDevList) {

    }

    @Override public Observable<UpDeviceResult<String>> onPrepareExtApi() {
        return Observable.just(commonResult);
    }

    /**
     * Stays false even after onPrepareExtApi has emitted success, since no extension API exists
     * for this device.
     */
    @Override public boolean isExtApiPrepared() {
        return false;
    }

    @Override public Void getExtApi() {
        return null;
    }

    @Override public Observable<UpDeviceResult<String>> onReleaseExtApi() {
        return Observable.just(commonResult);
    }

    @Override public Observable<UpDeviceResult<String>> onReloadExtApi() {
        return Observable.just(commonResult);
    }

    /**
     * Receivers are neither stored nor called, so attaching one has no effect.
     */
    @Override public void attachReceiver(UpDeviceReceiver receiver) {

    }

    @Override public void detachReceiver(UpDeviceReceiver receiver) {

    }

    /**
     * This and the other BLE, binding, OTA and FOTA methods below return null instead of an
     * Observable, so a caller has nothing to subscribe to.
     */
    @Override public Observable<UpDeviceResult<String>> fetchBLEHistoryData() {
        return null;
    }

    @Override public Observable<UpDeviceResult<String>> cancelFetchBLEHistoryData() {
        return null;
    }

    @Override public Observable<UpDeviceResult<Boolean>> isBound() {
        return null;
    }

    @Override public Observable<UpDeviceResult<String>> getDeviceBindInfo() {
        return null;
    }

    @Override public Observable<UpDeviceResult<Boolean>> isModuleNeedOta() {
        return null;
    }

    @Override public Observable<UpDeviceResult<DeviceOtaStatusInfo>> moduleOTA() {
        return null;
    }

    @Override public Observable<UpDeviceResult<String>> startBoardFota() {
        return null;
    }

    @Override public Observable<UpDeviceResult<DeviceFotaInfo>> checkBoardFotaInfoSuccess() {
        return null;
    }

    @Override public Observable<UpDeviceResult<DeviceFotaStatusInfo>> fetchBoardFotaStatusSuccess() {
        return null;
    }
}
