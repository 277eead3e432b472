/*
 * Reads one named attribute from a device and emits it as a DeviceAttribute. The keys
 * usdk-device-id and usdk-device-attr-name are required, and the timeout comes from the base
 * class's getTimeout(params). The read is asynchronous. Its callback maps the uSDK error constant
 * to an ErrorCode, emits exactly one result and completes. A failed read therefore arrives as an
 * ordinary result with a non-success code and a null payload, not as an error.
 */
package com.galdarix.uhome.updevice.toolkit.usdk.action;

import com.galdarix.uhome.updevice.common.UpDeviceHelper;
import com.galdarix.uhome.updevice.common.UpDeviceResult;
import com.galdarix.uhome.updevice.entity.impl.DeviceAttribute;
import com.galdarix.uhome.updevice.exception.UpDeviceException;
import com.galdarix.uhome.updevice.toolkit.usdk.WifiDeviceHelper;
import com.galdarix.uhome.updevice.toolkit.usdk.WifiDeviceToolkitLog;
import com.galdarix.uhome.usdk.api.uSDKDeviceManager;
import com.galdarix.uhome.usdk.api.uSDKManager;

import io.reactivex.Observable;

import java.util.Map;

public class GetDeviceAttribute extends WifiDeviceAction {

    public static final String NAME = "getDeviceAttribute";
    /**
     * Key for the attribute name. The same name is stored in the emitted DeviceAttribute together
     * with the value read.
     */
    public static final String KEY_ATTR_NAME = "usdk-device-attr-name";

    public GetDeviceAttribute(uSDKManager sdkManager, uSDKDeviceManager deviceManager) {
        super(NAME, sdkManager, deviceManager);
    }

    @Override
    protected <ExtraData> Observable<UpDeviceResult<ExtraData>> execute(Map<String, ?> params) {
        return Observable.create(emitter -> {
            String deviceId = null;
            String attrName = null;
            if (params != null) {
                deviceId = getParam(params, "usdk-device-id", String.class);
                attrName = getParam(params, KEY_ATTR_NAME, String.class);
            }

            WifiDeviceToolkitLog.logger().debug("GetDeviceAttribute.execute start, deviceId = {}, attrName = {}",
                    deviceId, attrName);

            if (UpDeviceHelper.isBlank(deviceId)
                    || UpDeviceHelper.isBlank(attrName)) {
                throw new UpDeviceException.MissingParamsException("usdk-device-id", KEY_ATTR_NAME);
            }
            // Taken from params, unlike GetBindInfo's fixed value, and read only after both
            // required keys have passed validation.
            int timeout = getTimeout(params);
            WifiDeviceToolkitLog.logger().debug("GetDeviceAttribute.execute, deviceId = {}, attrName = {}, timeout = {}",
                    deviceId, attrName, timeout);
            // attrName is reassigned after its declaration, so it is not effectively final and the
            // lambda cannot capture it. This copy can be captured.
            String finalAttrName = attrName;
            getDevice(deviceId).readAttribute(attrName, timeout, (uSDKErrorConst, value) -> {
                // 异步操作 onReadAttribute 回调方法 完成 对onReadAttribute中value进行解析
                UpDeviceResult.ErrorCode errorCode = WifiDeviceHelper.parseErrorCode(uSDKErrorConst);
                DeviceAttribute attribute = null;
                // Only a successful read builds an attribute. For example, any code other than
                // SUCCESS yields a result with that code and a null payload.
                if (errorCode == UpDeviceResult.ErrorCode.SUCCESS) {
                    attribute = new DeviceAttribute(finalAttrName, value);
                }
                UpDeviceResult result = new UpDeviceResult<>(
                        errorCode, attribute);
                WifiDeviceToolkitLog.logger().debug("GetDeviceAttribute.execute/uSDKDevice.readAttribute, result = {}",
                        result.toString());
                emitter.onNext(result);
                emitter.onComplete();
            });

        });
    }

}
