/*
 * Subscribes a named resource on one uSDK device. It takes the device id and resource name from
 * the params, rejects a blank value with MissingParamsException, and calls subscribeResource. It
 * emits the single result parsed from the callback's error value, then completes.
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

import java.util.Map;

public class AttachResource extends WifiDeviceAction {

    /**
     * action名称
     */
    public static final String NAME = "attachResource";

     /**
     * 资源名称
     */
    public static final String KEY_RESOURCE_NAME = "usdk-resource-name";

    public AttachResource(uSDKManager manager, uSDKDeviceManager deviceManager) {
        super(NAME, manager, deviceManager);
    }

    @Override
    protected <ExtraData> Observable<UpDeviceResult<ExtraData>> execute(final Map<String, ?> params) {
        // The work is deferred to subscription; exceptions thrown here become onError for the
        // subscriber.
        return Observable.create(emitter -> {
            String deviceId = null;
            String resourceName = null;
            if (null != params) {
                deviceId = getParam(params, "usdk-device-id", String.class);
                resourceName = getParam(params, KEY_RESOURCE_NAME, String.class);
            }
            WifiDeviceToolkitLog.logger().debug("AttachResource.execute start, deviceId = {}", deviceId);
            // Both values are required; for example, a resource name of "" or null fails here even
            // when the id is valid.
            if (UpDeviceHelper.isBlank(deviceId) || UpDeviceHelper.isBlank(resourceName)) {
                throw new UpDeviceException.MissingParamsException("usdk-device-id", KEY_RESOURCE_NAME);
            }
            uSDKDevice device = getDevice(deviceId);
            // The outcome, whether success or failure, is delivered as an onNext value built by
            // parseError. The stream completes only when this callback runs.
            device.subscribeResource(resourceName, error -> {
                UpDeviceResult result = WifiDeviceHelper.parseError(error);
                WifiDeviceToolkitLog.logger().debug("AttachResource.execute/uSDKDevice.subscribeResource, result = {}",result.toString());
                emitter.onNext(result);
                emitter.onComplete();
            });
            // Logged as soon as subscribeResource returns, which can happen before the callback.
            // "end" marks that the request was issued, not that it finished.
            WifiDeviceToolkitLog.logger().debug("AttachResource.execute end, deviceId = {}", deviceId);
        });
    }
}
