/*
 * Asks one device to cancel fetching its BLE history data, needing only the device id. On success
 * it emits an UpDeviceResult with ErrorCode.SUCCESS and a fixed message, then completes. On
 * failure it converts the uSDKError through WifiDeviceHelper.parseUsdkError into an
 * UpDeviceException and signals it with onError. This differs from the attach actions, which
 * report failures as normal values.
 */
package com.galdarix.uhome.updevice.toolkit.usdk.action;

import com.galdarix.uhome.updevice.common.UpDeviceHelper;
import com.galdarix.uhome.updevice.common.UpDeviceResult;
import com.galdarix.uhome.updevice.exception.UpDeviceException;
import com.galdarix.uhome.updevice.toolkit.usdk.WifiDeviceHelper;
import com.galdarix.uhome.updevice.toolkit.usdk.WifiDeviceToolkitLog;
import com.galdarix.uhome.usdk.api.uSDKDeviceManager;
import com.galdarix.uhome.usdk.api.uSDKManager;
import com.galdarix.uhome.usdk.base.api.ICallback;
import com.galdarix.uhome.usdk.base.api.uSDKError;

import io.reactivex.Observable;

import java.util.Map;

public class CancelBLEHistoryData extends WifiDeviceAction{

    /**
     * action名称
     */
    public static final String NAME = "CancelBLEHistoryData";


    public CancelBLEHistoryData(uSDKManager manager, uSDKDeviceManager deviceManager) {
        super(NAME, manager, deviceManager);
    }

    @Override
    protected  <ExtraData> Observable<UpDeviceResult<ExtraData>> execute(Map<String, ?> paramsMap) {
        // Deferred until subscription; a missing id is thrown here and delivered to the subscriber
        // through onError.
        return Observable.create(emitter -> {
            String deviceId = null;
            // Null params leave the id null, which fails the blank check below.
            if (null != paramsMap) {
                deviceId = getParam(paramsMap, "usdk-device-id", String.class);
            }
            WifiDeviceToolkitLog.logger().debug("取消获取蓝牙历史数据 CancelBLEHistoryData.execute start, deviceId = {} ", deviceId);
            // A null, empty or blank id is rejected before the device is looked up.
            if (UpDeviceHelper.isBlank(deviceId)) {
                throw new UpDeviceException.MissingParamsException("usdk-device-id");
            }
            // 回调
            getDevice(deviceId).cancelFetchBLEHistoryData(new ICallback<Void>() {
                @Override
                public void onSuccess(Void aVoid) {
                    WifiDeviceToolkitLog.logger().debug("取消获取蓝牙历史数据成功：CancelBLEHistoryData.execute/device.CancelBLEHistoryData ");
                    // The same text is logged and placed in the result, so subscribers receive the
                    // message shown in the log.
                    UpDeviceResult result = new UpDeviceResult<>(UpDeviceResult.ErrorCode.SUCCESS,  "取消获取蓝牙历史数据成功：CancelBLEHistoryData.execute/device.CancelBLEHistoryData ");
                    emitter.onNext(result);
                    emitter.onComplete();
                }

                @Override
                public void onFailure(uSDKError uSDKError) {
                    WifiDeviceToolkitLog.logger().warn("取消获取蓝牙历史数据失败：CancelBLEHistoryData.execute/device.CancelBLEHistoryData fail, error = {}", uSDKError.toString());
                    // Failure ends the stream as an error instead of a value, so subscribers must
                    // handle onError to see why the cancel failed.
                    emitter.onError(new UpDeviceException(WifiDeviceHelper.parseUsdkError(uSDKError)));
                    emitter.onComplete();
                }
            });
        });
    }
}
