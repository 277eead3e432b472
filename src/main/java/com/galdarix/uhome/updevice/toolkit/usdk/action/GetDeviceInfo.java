/*
 * Builds a DeviceBaseInfo for one device from its uSDK device object, using
 * WifiDeviceHelper.createDeviceBaseInfo, and emits it once as a SUCCESS result. Like the other
 * synchronous getters here, it validates usdk-device-id, reads local state on subscription without
 * any device callback, and then completes.
 */
package com.galdarix.uhome.updevice.toolkit.usdk.action;

import com.galdarix.uhome.updevice.common.UpDeviceHelper;
import com.galdarix.uhome.updevice.common.UpDeviceResult;
import com.galdarix.uhome.updevice.entity.impl.DeviceBaseInfo;
import com.galdarix.uhome.updevice.exception.UpDeviceException;
import com.galdarix.uhome.updevice.toolkit.usdk.WifiDeviceHelper;
import com.galdarix.uhome.updevice.toolkit.usdk.WifiDeviceToolkitLog;
import com.galdarix.uhome.usdk.api.uSDKDevice;
import com.galdarix.uhome.usdk.api.uSDKDeviceManager;
import com.galdarix.uhome.usdk.api.uSDKManager;

import io.reactivex.Observable;

import java.util.Map;

public class GetDeviceInfo extends WifiDeviceAction {

    public static final String NAME = "getDeviceInfo";

    public GetDeviceInfo(uSDKManager sdkManager, uSDKDeviceManager deviceManager) {
        super(NAME, sdkManager, deviceManager);
    }

    @Override
    protected <ExtraData> Observable<UpDeviceResult<ExtraData>> execute(Map<String, ?> params) {
        return Observable.create(emitter -> {

            String deviceId = null;
            if (params != null) {
                deviceId = getParam(params, "usdk-device-id", String.class);
            }
            WifiDeviceToolkitLog.logger().debug("GetDeviceInfo.execute start, deviceId = {}", deviceId);
            
            if (UpDeviceHelper.isBlank(deviceId)) {
                throw new UpDeviceException.MissingParamsException("usdk-device-id");
            }
            // The local variable reuses the type name uSDKDevice, so in this scope the simple name
            // refers to the variable.
            uSDKDevice uSDKDevice = getDevice(deviceId);
            DeviceBaseInfo baseInfo = WifiDeviceHelper.createDeviceBaseInfo(uSDKDevice);
            // The result is SUCCESS whenever this point is reached; no error code is derived from
            // the device info.
            UpDeviceResult result = new UpDeviceResult<>(UpDeviceResult.ErrorCode.SUCCESS, baseInfo);
            WifiDeviceToolkitLog.logger().debug("GetDeviceInfo.execute end, deviceId = {}, result = {}",
                    deviceId, result.toString());
            emitter.onNext(result);
            emitter.onComplete();
        });
    }

}
