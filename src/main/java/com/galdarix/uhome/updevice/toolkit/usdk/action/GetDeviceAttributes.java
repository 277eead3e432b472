/*
 * Returns every attribute the uSDK device object currently holds, converted into the toolkit's
 * attribute list. Unlike the single-attribute read, this sends no request to the device and uses
 * no callback. The map is read, and the result is emitted and completed synchronously during
 * subscription. Only usdk-device-id is required, and a blank value becomes a
 * MissingParamsException error.
 */
package com.galdarix.uhome.updevice.toolkit.usdk.action;

import com.galdarix.uhome.updevice.common.UpDeviceHelper;
import com.galdarix.uhome.updevice.common.UpDeviceResult;
import com.galdarix.uhome.updevice.exception.UpDeviceException;
import com.galdarix.uhome.updevice.toolkit.usdk.WifiDeviceHelper;
import com.galdarix.uhome.updevice.toolkit.usdk.WifiDeviceToolkitLog;
import com.galdarix.uhome.usdk.api.uSDKDevice;
import com.galdarix.uhome.usdk.api.uSDKDeviceAttribute;
import com.galdarix.uhome.usdk.api.uSDKDeviceManager;
import com.galdarix.uhome.usdk.api.uSDKManager;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GetDeviceAttributes extends WifiDeviceAction {

    public static final String NAME = "getDeviceAttributeList";

    public GetDeviceAttributes(uSDKManager sdkManager, uSDKDeviceManager deviceManager) {
        super(NAME, sdkManager, deviceManager);
    }

    @Override
    protected <ExtendData> Observable<UpDeviceResult<ExtendData>> execute(Map<String, ?> params) {
        return Observable.create(emitter -> {
            String deviceId = null;
            if (params != null) {
                deviceId = getParam(params, "usdk-device-id", String.class);
            }
            WifiDeviceToolkitLog.logger().debug("GetDeviceAttributes.execute start, deviceId = {} ", deviceId);

            if (UpDeviceHelper.isBlank(deviceId)) {
                throw new UpDeviceException.MissingParamsException("usdk-device-id");
            }

            uSDKDevice device = getDevice(deviceId);
            // Only the map's values are passed to WifiDeviceHelper.parseDeviceAttributeList; the
            // keys are dropped.
            HashMap<String, uSDKDeviceAttribute> attributeMap = device.getAttributeMap();
            List attributeList;
            // A null map is treated as having no attributes. The result is then SUCCESS with an
            // empty list, which callers cannot tell apart from a device with zero attributes.
            if(attributeMap != null){
                Collection<uSDKDeviceAttribute> attributes = attributeMap.values();
                attributeList = WifiDeviceHelper.parseDeviceAttributeList(attributes);
            }else{
                attributeList = new ArrayList<>();
            }
            UpDeviceResult result = new UpDeviceResult<>(
                    UpDeviceResult.ErrorCode.SUCCESS, attributeList);
            WifiDeviceToolkitLog.logger().debug("GetDeviceAttributes.execute end, deviceId = {}, result = {}", 
                    deviceId, result.toString());
            emitter.onNext(result);
            emitter.onComplete();
        });
    }

}
