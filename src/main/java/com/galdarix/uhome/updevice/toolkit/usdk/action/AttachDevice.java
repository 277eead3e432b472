/*
 * Connects one uSDK device. It reads the device id and a DeviceListener from the params, installs
 * the listener on the device, then calls connectNeedProperties. It emits one result, derived from
 * the callback's error value by WifiDeviceHelper.parseError, and then completes. A blank id or a
 * missing listener ends the stream with MissingParamsException instead.
 */
package com.galdarix.uhome.updevice.toolkit.usdk.action;

import com.galdarix.uhome.updevice.common.UpDeviceHelper;
import com.galdarix.uhome.updevice.common.UpDeviceResult;
import com.galdarix.uhome.updevice.exception.UpDeviceException;
import com.galdarix.uhome.updevice.toolkit.usdk.WifiDeviceHelper;
import com.galdarix.uhome.updevice.toolkit.usdk.WifiDeviceToolkitLog;
import com.galdarix.uhome.usdk.api.DeviceListener;
import com.galdarix.uhome.usdk.api.uSDKDevice;
import com.galdarix.uhome.usdk.api.uSDKDeviceManager;
import com.galdarix.uhome.usdk.api.uSDKManager;

import io.reactivex.Observable;

import java.util.Map;

/**
 * 设备连接接口<br/>
 * device.connectNeedProperties()
 */
public class AttachDevice extends WifiDeviceAction {

    /**
     * action名称
     */
    public static final String NAME = "attachDevice";

    /**
     * DeviceListener
     */
    public static final String KEY_DEVICE_LISTENER = "usdk-device-listener";

    public AttachDevice(uSDKManager manager, uSDKDeviceManager deviceManager) {
        super(NAME, manager, deviceManager);
    }

    @Override
    protected <ExtraData> Observable<UpDeviceResult<ExtraData>> execute(final Map<String, ?> params) {
        // Nothing runs until subscription. RxJava's create catches anything thrown inside this
        // lambda and passes it to the subscriber as onError, which is how MissingParamsException
        // reaches the caller.
        return Observable.create(emitter -> {
            String deviceId = null;
            DeviceListener deviceListener = null;
            // Null params leave both values null, so they fail the check below the same way as
            // missing keys.
            if (null != params) {
                deviceId = getParam(params, "usdk-device-id", String.class);
                deviceListener = getParam(params, KEY_DEVICE_LISTENER, DeviceListener.class);
            }
            WifiDeviceToolkitLog.logger().debug("AttachDevice.execute 设备开始连接start, deviceId = {}", deviceId);
            // A null, empty or blank id, or a missing listener, stops the action before any device
            // lookup.
            if (UpDeviceHelper.isBlank(deviceId) || null == deviceListener) {
                throw new UpDeviceException.MissingParamsException("usdk-device-id", KEY_DEVICE_LISTENER);
            }
            uSDKDevice usdkDevice = getDevice(deviceId);
            // The listener is installed before connecting, so it is already in place when the
            // connection starts.
            usdkDevice.setDeviceListener(deviceListener);
            WifiDeviceToolkitLog.logger().debug("AttachDevice.execute/开始调用 uSDKDevice.connectNeedProperties, deviceId = {} ", usdkDevice.getDeviceId());
            // The stream stays open until this callback fires. A connection failure arrives as an
            // onNext value rather than onError, so subscribers must inspect the result.
            usdkDevice.connectNeedProperties(error -> {
                UpDeviceResult result = WifiDeviceHelper.parseError(error);
                WifiDeviceToolkitLog.logger().debug("AttachDevice.execute/uSDKDevice.connectNeedProperties, deviceId = {}, 回调result = {}", usdkDevice.getDeviceId(),result.toString());
                emitter.onNext(result);
                emitter.onComplete();
            });
        });
    }
}
