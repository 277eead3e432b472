/*
 * Returns the device's current alarm list, converted by WifiDeviceHelper.parseDeviceCautionList
 * into the toolkit's caution list, as a SUCCESS result. The list is read from the uSDK device
 * object on subscription, with no device callback, so one result and completion are emitted
 * synchronously. A blank or absent usdk-device-id ends the stream with a MissingParamsException.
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

import io.reactivex.Observable;

import java.util.List;
import java.util.Map;

public class GetDeviceCautions extends WifiDeviceAction {

    public static final String NAME = "getDeviceCautionList";

    public GetDeviceCautions(uSDKManager sdkManager, uSDKDeviceManager deviceManager) {
        super(NAME, sdkManager, deviceManager);
    }

    @Override
    protected <ExtraData> Observable<UpDeviceResult<ExtraData>> execute(Map<String, ?> params) {
        return Observable.create(emitter -> {
            String deviceId = null;
            if (params != null) {
                deviceId = getParam(params, "usdk-device-id", String.class);
            }
            WifiDeviceToolkitLog.logger().debug("GetDeviceCautions.execute start, deviceId = {} ", deviceId);

            if (UpDeviceHelper.isBlank(deviceId)) {
                throw new UpDeviceException.MissingParamsException("usdk-device-id");
            }
            uSDKDevice device = getDevice(deviceId);
            // The alarm list goes to the parser exactly as returned. The result below is always
            // SUCCESS, because this path has no error code to map.
            List cautionList = WifiDeviceHelper.parseDeviceCautionList(device.getAlarmList());

            UpDeviceResult result = new UpDeviceResult<>(
                    UpDeviceResult.ErrorCode.SUCCESS, cautionList);
            WifiDeviceToolkitLog.logger().debug("GetDeviceCautions.execute end, deviceId = {}, result = {} ",
                    deviceId, result.toString());
            emitter.onNext(result);
            emitter.onComplete();
        });
    }

}
