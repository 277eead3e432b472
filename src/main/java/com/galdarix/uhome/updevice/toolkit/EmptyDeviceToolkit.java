/*
 * Provides a base for UpDeviceToolkit implementations in which every asynchronous operation is a
 * placeholder. Each overridden method returns an Observable that, once subscribed, fails with
 * UpDeviceException.UnknownActionException carrying an action name, and getToolkitState reports
 * STOPPED. Subclasses override only the operations they support. The class is abstract and leaves
 * getToolkitVersion and getSupportProtocol unimplemented, so a concrete subclass must still supply
 * both. Calling a method here does nothing by itself; the failure appears only when the returned
 * Observable is subscribed.
 */
package com.galdarix.uhome.updevice.toolkit;

import com.galdarix.uhome.updevice.common.UpDeviceResult;
import com.galdarix.uhome.updevice.entity.UpDeviceAttribute;
import com.galdarix.uhome.updevice.entity.UpDeviceBaseInfo;
import com.galdarix.uhome.updevice.entity.UpDeviceCaution;
import com.galdarix.uhome.updevice.entity.UpDeviceCommand;
import com.galdarix.uhome.updevice.entity.UpDeviceConnection;
import com.galdarix.uhome.updevice.entity.impl.DeviceFotaInfo;
import com.galdarix.uhome.updevice.entity.impl.DeviceFotaStatusInfo;
import com.galdarix.uhome.updevice.entity.impl.DeviceOtaStatusInfo;
import com.galdarix.uhome.updevice.exception.UpDeviceException;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.util.List;
import java.util.Map;

/**
 * 空的DeviceToolkit
 * <p>
 * 对UpDeviceToolkit的部分方法提供默认返回的空的Observable。
 */
public abstract class EmptyDeviceToolkit implements UpDeviceToolkit {

    /**
     * Builds the shared placeholder result. The exception is thrown inside subscribe rather than
     * when this method runs, so RxJava's create operator catches it and delivers it to the
     * subscriber's onError. Each new subscription fails again with the same action name. No item
     * is ever emitted, so ExtraData only has to match the caller's declared return type.
     */
    private <ExtraData> Observable<UpDeviceResult<ExtraData>> createEmptyObservable(final String action) {
        return Observable.create(new ObservableOnSubscribe<UpDeviceResult<ExtraData>>() {
            @Override
            public void subscribe(ObservableEmitter<UpDeviceResult<ExtraData>> emitter) throws Exception {
                throw new UpDeviceException.UnknownActionException(action);
            }
        });
    }

    @Override
    public UpDeviceToolkitState getToolkitState() {
        // Reports STOPPED, so callers see a toolkit that is not running unless a subclass
        // overrides this.
        return UpDeviceToolkitState.STOPPED;
    }

    @Override
    public Observable<UpDeviceResult<String>> attachToolkit(
            UpDeviceToolkitListener toolkitListener, UpDeviceDetectListener detectListener) {
        return createEmptyObservable("attachToolkit");
    }

    @Override
    public Observable<UpDeviceResult<String>> detachToolkit() {
        return createEmptyObservable("detachToolkit");
    }

    @Override
    public Observable<UpDeviceResult<String>> connectRemoteDevices(List<UpDeviceBaseInfo> deviceList, Map<String, ? super Object> params) {
        // deviceList and params are ignored; only the fixed action name reaches the error.
        return createEmptyObservable("connectRemoteDevices");
    }

    @Override
    public Observable<UpDeviceResult<String>> disconnectRemoteDevices() {
        return createEmptyObservable("disconnectRemoteDevices");
    }

    @Override
    public Observable<UpDeviceResult<List<UpDeviceBaseInfo>>> getDeviceBaseInfoList() {
        return createEmptyObservable("getDeviceBaseInfoList");
    }

    @Override
    public Observable<UpDeviceResult<String>> attachDevice(String deviceId, UpDeviceReportListener reportListener) {
        return createEmptyObservable("attachDevice");
    }

    @Override
    public Observable<UpDeviceResult<String>> detachDevice(String deviceId) {
        return createEmptyObservable("detachDevice");
    }

    @Override
    public Observable<UpDeviceResult<UpDeviceBaseInfo>> getDeviceBaseInfo(String deviceId) {
        return createEmptyObservable("getDeviceBaseInfo");
    }

    @Override
    public Observable<UpDeviceResult<UpDeviceConnection>> getDeviceConnection(String deviceId) {
        return createEmptyObservable("getDeviceConnection");
    }

    @Override
    public Observable<UpDeviceResult<List<UpDeviceBaseInfo>>> getSubDevBaseInfoList(String deviceId) {
        return createEmptyObservable("getSubDevBaseInfoList");
    }

    @Override
    public Observable<UpDeviceResult<List<UpDeviceAttribute>>> getDeviceAttributeList(String deviceId) {
        return createEmptyObservable("getDeviceAttributeList");
    }

    @Override
    public Observable<UpDeviceResult<List<UpDeviceCaution>>> getDeviceCautionList(String deviceId) {
        return createEmptyObservable("getDeviceCautionList");
    }

    @Override
    public Observable<UpDeviceResult<UpDeviceAttribute>> getDeviceAttributeByName(String deviceId, String attrName, int millis) {
        return createEmptyObservable("getDeviceAttributeByName");
    }

    @Override
    public Observable<UpDeviceResult<String>> executeDeviceCommand(String deviceId, UpDeviceCommand deviceCommand, int millis) {
        return createEmptyObservable("executeDeviceCommand");
    }

    /**
     * Unlike the other placeholders, the error carries the caller's own action string, so
     * execute("foo", params) fails with UnknownActionException("foo"); params are ignored.
     */
    @Override
    public <ExtraData> Observable<UpDeviceResult<ExtraData>> execute(String action, Map<String, ?> params) {
        return createEmptyObservable(action);
    }


    @Override
    public Observable<UpDeviceResult<String>> startBoardFota(String deviceId) {
        // The error names "startBoardFotaWithFOTAInfo", not the method name, so code that matches
        // on the action string must use that value.
        return createEmptyObservable("startBoardFotaWithFOTAInfo");
    }

    @Override
    public Observable<UpDeviceResult<DeviceFotaInfo>> checkBoardFotaInfoSuccess(String deviceId) {
        return createEmptyObservable("checkBoardFotaInfoSuccess");
    }

    @Override
    public Observable<UpDeviceResult<DeviceFotaStatusInfo>> fetchBoardFotaStatusSuccess(String deviceId) {
        return createEmptyObservable("fetchBoardFotaStatusSuccess");
    }

    @Override
    public Observable<UpDeviceResult<Boolean>> isModuleNeedOta(String deviceId) {
        return createEmptyObservable("isModuleNeedOta");
    }

    @Override
    public Observable<UpDeviceResult<DeviceOtaStatusInfo>> moduleOTA(String deviceId) {
        // Reports the action as "moduleOTASuccess", which differs from the method name.
        return createEmptyObservable("moduleOTASuccess");
    }

    @Override
    public Observable<UpDeviceResult<String>> fetchBLEHistoryData(String deviceId) {
        return createEmptyObservable("fetchBLEHistoryData");
    }

    @Override
    public Observable<UpDeviceResult<String>> cancelFetchBLEHistoryData(String deviceId) {
        return createEmptyObservable("cancelFetchBLEHistoryData");
    }

    @Override
    public Observable<UpDeviceResult<Boolean>> isBound(String deviceId) {
        return createEmptyObservable("isBound");
    }

    @Override
    public Observable<UpDeviceResult<String>> getDeviceBindInfo(String str, Map<String, ? super Object> map) {
        // The error carries "getDeviceBindInfoWithToken"; both arguments are ignored.
        return createEmptyObservable("getDeviceBindInfoWithToken");
    }

    @Override
    public Observable<UpDeviceResult<String>> refreshUsdkDeviceList() {
        return createEmptyObservable("refreshUsdkDeviceList");
    }
}
