/*
 * Asks the device named by the usdk-device-id parameter to fetch its Bluetooth history data, and
 * turns the asynchronous uSDK callback into an Observable with at most one item. Nothing runs
 * until someone subscribes. On subscription, validation, device lookup and the request run, and
 * the stream ends when the device calls back. The callback type is Void, so a success emits a
 * SUCCESS result whose payload is only a fixed message. A failure ends the stream with an
 * UpDeviceException.
 */
package com.galdarix.uhome.updevice.toolkit.usdk.action;

import com.galdarix.uhome.updevice.common.UpDeviceHelper;
import com.galdarix.uhome.updevice.common.UpDeviceResult;
import com.galdarix.uhome.updevice.exception.UpDeviceException;
import com.galdarix.uhome.updevice.toolkit.usdk.WifiDeviceHelper;
import com.galdarix.uhome.updevice.toolkit.usdk.WifiDeviceToolkitLog;
import com.galdarix.uhome.usdk.api.uSDKDevice;
import com.galdarix.uhome.usdk.api.uSDKDeviceManager;
import com.galdarix.uhome.usdk.api.uSDKManager;
import com.galdarix.uhome.usdk.base.api.ICallback;
import com.galdarix.uhome.usdk.base.api.uSDKError;

import io.reactivex.Observable;

import java.util.Map;

public class FetchBLEHistoryData extends WifiDeviceAction {

    public static final String NAME = "FetchBLEHistoryData";

    public FetchBLEHistoryData(uSDKManager sdkManager, uSDKDeviceManager deviceManager) {
        super(NAME, sdkManager, deviceManager);
    }

    @Override
    protected <ExtraData> Observable<UpDeviceResult<ExtraData>> execute(Map<String, ?> params) {
        return Observable.create(emitter -> {
            // Stays null when params is null, so the blank check below rejects both a missing map
            // and a missing key.
            String deviceId = null;
            if (params != null) {
                deviceId = getParam(params, "usdk-device-id", String.class);
            }
            WifiDeviceToolkitLog.logger().debug("获取蓝牙历史数据 FetchBLEHistoryData.execute start, " +
                    "deviceId = {} ", deviceId);

            if (UpDeviceHelper.isBlank(deviceId)) {
                // Thrown inside Observable.create, so RxJava delivers it to the subscriber as
                // onError rather than to the caller of execute.
                throw new UpDeviceException.MissingParamsException("usdk-device-id");
            }
            uSDKDevice device = getDevice(deviceId);
            device.fetchBLEHistoryData(new ICallback<Void>() {
                @Override
                public void onSuccess(Void aVoid) {
                    WifiDeviceToolkitLog.logger().debug("获取蓝牙历史数据成功：FetchBLEHistoryData.execute/device.fetchBLEHistoryData ");
                    UpDeviceResult result = new UpDeviceResult<>(
                            UpDeviceResult.ErrorCode.SUCCESS, "获取蓝牙历史数据成功：FetchBLEHistoryData.execute/device.fetchBLEHistoryData ");
                    emitter.onNext(result);
                    emitter.onComplete();
                }

                @Override
                public void onFailure(uSDKError uSDKError) {
                    WifiDeviceToolkitLog.logger().warn("获取蓝牙历史数据失败：FetchBLEHistoryData.execute/device.fetchBLEHistoryData fail, " +
                            "error = {}", uSDKError.toString());
                    // A device-side failure becomes an error signal here, not a non-success result
                    // as in GetBindInfo or GetDeviceAttribute. WifiDeviceHelper.parseUsdkError
                    // converts the uSDK error.
                    emitter.onError(new UpDeviceException(WifiDeviceHelper.parseUsdkError(uSDKError)));
                    emitter.onComplete();
                }
            });
        });
    }
}
