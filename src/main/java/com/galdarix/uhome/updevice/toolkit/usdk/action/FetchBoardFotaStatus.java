/*
 * Reads the firmware-over-the-air upgrade status of a device's board through uSDK and emits it
 * once as a DeviceFotaStatusInfo inside a SUCCESS result. usdk-device-id is required, and a blank
 * or absent value reaches the subscriber as a MissingParamsException error. The device answers
 * asynchronously. On success, two fields are copied out of FOTAStatusInfo into the toolkit's own
 * type. On failure, the stream ends with an UpDeviceException built from the uSDK error.
 */
package com.galdarix.uhome.updevice.toolkit.usdk.action;

import com.galdarix.uhome.control.cloud.api.FOTAStatusInfo;
import com.galdarix.uhome.updevice.common.UpDeviceHelper;
import com.galdarix.uhome.updevice.common.UpDeviceResult;
import com.galdarix.uhome.updevice.entity.impl.DeviceFotaStatusInfo;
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

public class FetchBoardFotaStatus extends WifiDeviceAction {

    public static final String NAME = "FetchBoardFotaStatus";

    public FetchBoardFotaStatus(uSDKManager sdkManager, uSDKDeviceManager deviceManager) {
        super(NAME, sdkManager, deviceManager);
    }

    @Override
    protected <ExtraData> Observable<UpDeviceResult<ExtraData>> execute(final Map<String, ?> params) {
        return Observable.create(emitter -> {
            String deviceId = null;
            // With a null params map, deviceId stays null and is rejected by the blank check
            // below.
            if(params != null){
                deviceId = getParam(params, "usdk-device-id", String.class);
            }
            WifiDeviceToolkitLog.logger().debug("FetchBoardFotaStatus.execute start, deviceId = {} ", deviceId);
            if (UpDeviceHelper.isBlank(deviceId)) {
                throw new UpDeviceException.MissingParamsException("usdk-device-id");
            }
            uSDKDevice device = getDevice(deviceId);
            device.fetchBoardFOTAStatus(new ICallback<FOTAStatusInfo>() {
                @Override
                public void onSuccess(FOTAStatusInfo FOTAStatusInfo) {
                    String result = "fetchBoardFOTAStatus.execute/device.fetchBoardFOTAStatus success, \n result = " +
                            FOTAStatusInfo.toString();
                    WifiDeviceToolkitLog.logger().debug(result);
                    // Only two fields cross into DeviceFotaStatusInfo. The integer upgrade status
                    // passes through unchanged, and the error info is turned into text with
                    // toString, so callers never receive the uSDK object itself.
                    int upgradeStatus = FOTAStatusInfo.getUpgradeStatus();
                    String upgradeErrorInfo = FOTAStatusInfo.getUpgradeErrorInfo().toString();
                    DeviceFotaStatusInfo deviceFotaStatusInfo = new DeviceFotaStatusInfo(upgradeStatus, upgradeErrorInfo);
                    UpDeviceResult result1 = new UpDeviceResult<>(
                            UpDeviceResult.ErrorCode.SUCCESS, deviceFotaStatusInfo);
                    // The result is emitted only from this callback, so the Observable stays
                    // silent until the device answers.
                    emitter.onNext(result1);
                    emitter.onComplete();

                }

                @Override
                public void onFailure(uSDKError error) {
                    WifiDeviceToolkitLog.logger().debug("fetchBoardFOTAStatus.execute/device.fetchBoardFOTAStatus fail , error = {}", error.toString());
                    // A failure is an error signal rather than a non-success result. Note that
                    // this action logs the failure at debug level, while FetchBLEHistoryData uses
                    // warn.
                    emitter.onError(new UpDeviceException(WifiDeviceHelper.parseUsdkError(error)));
                    emitter.onComplete();
                }
            });
        });
    }
}
