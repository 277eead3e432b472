/*
 * Cancels the subscription to one named resource on a Wi-Fi device. Subscribing requires both the
 * device id and the resource name, resolves the device through getDevice and calls
 * unsubscribeResource with a callback. That callback turns the SDK error constant into an
 * UpDeviceResult via WifiDeviceHelper.parseError, emits it and completes. An SDK failure therefore
 * reaches the subscriber as a result value, while missing arguments reach it as onError.
 */
package com.galdarix.uhome.updevice.toolkit.usdk.action;

import com.galdarix.uhome.updevice.common.UpDeviceHelper;
import com.galdarix.uhome.updevice.common.UpDeviceResult;
import com.galdarix.uhome.updevice.exception.UpDeviceException;
import com.galdarix.uhome.updevice.toolkit.usdk.WifiDeviceHelper;
import com.galdarix.uhome.updevice.toolkit.usdk.WifiDeviceToolkitLog;
import com.galdarix.uhome.usdk.api.interfaces.IuSDKCallback;
import com.galdarix.uhome.usdk.api.uSDKDevice;
import com.galdarix.uhome.usdk.api.uSDKDeviceManager;
import com.galdarix.uhome.usdk.api.uSDKErrorConst;
import com.galdarix.uhome.usdk.api.uSDKManager;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.util.Map;

public class DetachResource extends WifiDeviceAction {

    public static final String NAME = "detachResource";
    /**
     * Argument key for the resource name to unsubscribe; it is required together with
     * usdk-device-id.
     */
    public static final String KEY_RESOURCE_NAME = "usdk-resource-name";

    public DetachResource(uSDKManager manager, uSDKDeviceManager deviceManager){
        super(NAME, manager, deviceManager);
    }

    @Override
    protected <ExtraData> Observable<UpDeviceResult<ExtraData>> execute(final Map<String, ?> args) {

        return Observable.create(new ObservableOnSubscribe<UpDeviceResult<ExtraData>>() {

            @Override
            public void subscribe(final ObservableEmitter<UpDeviceResult<ExtraData>> emitter) throws Exception {

                String deviceId = null;
                String resourceName = null;

                if (args != null) {
                    deviceId = getParam(args, "usdk-device-id", String.class);
                    resourceName = getParam(args, KEY_RESOURCE_NAME, String.class);
                }

                WifiDeviceToolkitLog.logger().debug("DetachResource.execute start, deviceId = {}", deviceId);
                // Either value being blank rejects the call, and the exception lists both keys
                // regardless of which one is missing.
                if (UpDeviceHelper.isBlank(deviceId) || UpDeviceHelper.isBlank(resourceName)) {
                    throw new UpDeviceException.MissingParamsException("usdk-device-id", KEY_RESOURCE_NAME);
                }

                uSDKDevice device = getDevice(deviceId);

                IuSDKCallback callback = new IuSDKCallback() {
                    @Override
                    public void onCallback(uSDKErrorConst errorConst) {

                        // DetachDevice and DetachToolkit use the same conversion, so their results
                        // share one shape.
                        UpDeviceResult result = WifiDeviceHelper.parseError(errorConst);

                        WifiDeviceToolkitLog.logger().debug("DetachResource.execute/uSDKDevice.unsubscribeResource, result = {}", result.toString());
                        emitter.onNext(result);
                        emitter.onComplete();
                    }
                };

                device.unsubscribeResource(resourceName, callback);

                // Logged once the request is issued, independent of when the callback emits.
                WifiDeviceToolkitLog.logger().debug("DetachResource.execute end, deviceId = {}", deviceId);

            }

        });
    }
}
