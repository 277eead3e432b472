/*
 * Reports a device's connection state by converting the uSDK device status into an
 * UpDeviceConnection with WifiDeviceHelper.parseDeviceConnection. The status is read from the
 * device object when someone subscribes, not requested from the device, so the single SUCCESS
 * result and completion are emitted synchronously. A blank or absent usdk-device-id reaches the
 * subscriber as a MissingParamsException instead.
 */
package com.galdarix.uhome.updevice.toolkit.usdk.action;

import com.galdarix.uhome.updevice.common.UpDeviceHelper;
import com.galdarix.uhome.updevice.common.UpDeviceResult;
import com.galdarix.uhome.updevice.entity.UpDeviceConnection;
import com.galdarix.uhome.updevice.exception.UpDeviceException;
import com.galdarix.uhome.updevice.toolkit.usdk.WifiDeviceHelper;
import com.galdarix.uhome.updevice.toolkit.usdk.WifiDeviceToolkitLog;
import com.galdarix.uhome.usdk.api.uSDKDevice;
import com.galdarix.uhome.usdk.api.uSDKDeviceManager;
import com.galdarix.uhome.usdk.api.uSDKManager;

import io.reactivex.Observable;

import java.util.Map;

public class GetDeviceConnection extends WifiDeviceAction {

    public static final String NAME = "getDeviceConnection";

    public GetDeviceConnection(uSDKManager sdkManager, uSDKDeviceManager deviceManager) {
        super(NAME, sdkManager, deviceManager);
    }

    @Override
    protected <ExtraData> Observable<UpDeviceResult<ExtraData>> execute(Map<String, ?> params) {
        return Observable.create(emitter -> {

            String deviceId = null;
            if (params != null) {
                deviceId = getParam(params, "usdk-device-id", String.class);
            }
            WifiDeviceToolkitLog.logger().debug("GetDeviceConnection.execute start, deviceId = {} ", deviceId);
            if (UpDeviceHelper.isBlank(deviceId)) {
                throw new UpDeviceException.MissingParamsException("usdk-device-id");
            }
            uSDKDevice device = getDevice(deviceId);
            // The status is a snapshot taken at subscribe time. Subscribing again reads it afresh;
            // this stream does not follow later changes.
            UpDeviceConnection deviceConnection = WifiDeviceHelper
                .parseDeviceConnection(device.getStatus());
            UpDeviceResult result = new UpDeviceResult<>(
                    UpDeviceResult.ErrorCode.SUCCESS, deviceConnection);
            WifiDeviceToolkitLog.logger().debug("GetDeviceConnection.execute end, deviceId = {}, result = {}",
                    deviceId, result.toString());
            emitter.onNext(result);
            emitter.onComplete();
        });
    }

}
