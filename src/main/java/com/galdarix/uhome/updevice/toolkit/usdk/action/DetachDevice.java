/*
 * Releases a single Wi-Fi device by detaching the device's listener and then disconnecting it
 * through the SDK, reporting the outcome as one result followed by completion. A device id is
 * required, and an absent id errors the stream. A device the lookup reports as not existing is
 * treated as already released and yields a SUCCESS result. The disconnect outcome, successful or
 * not, arrives through onNext as the result WifiDeviceHelper.parseError builds from the SDK error
 * constant.
 */
package com.galdarix.uhome.updevice.toolkit.usdk.action;

import com.galdarix.uhome.updevice.common.UpDeviceHelper;
import com.galdarix.uhome.updevice.common.UpDeviceResult;
import com.galdarix.uhome.updevice.exception.UpDeviceException;
import com.galdarix.uhome.updevice.toolkit.usdk.WifiDeviceException;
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

public class DetachDevice extends WifiDeviceAction {

    public static final String NAME = "detachDevice";

    public DetachDevice(uSDKManager manager, uSDKDeviceManager deviceManager){
        super(NAME, manager, deviceManager);
    }

    @Override
    protected <ExtraData> Observable<UpDeviceResult<ExtraData>> execute(final Map<String, ?> args) {

        return Observable.create(new ObservableOnSubscribe<UpDeviceResult<ExtraData>>() {

            @Override
            public void subscribe(final ObservableEmitter<UpDeviceResult<ExtraData>> emitter) throws Exception {

                String deviceId = null;
                if (args != null) {
                    deviceId = getParam(args, "usdk-device-id", String.class);
                }

                WifiDeviceToolkitLog.logger().debug("DetachDevice.execute start, deviceId = {}", deviceId);
                if (UpDeviceHelper.isBlank(deviceId)) {
                    throw new UpDeviceException.MissingParamsException("usdk-device-id");
                }

                try {
                    uSDKDevice device = getDevice(deviceId);
                    // Cleared before disconnecting so the listener previously registered on this
                    // device is no longer attached to it.
                    device.setDeviceListener(null);

                    // Logged before the asynchronous disconnect finishes; the callback logs the
                    // actual outcome.
                    WifiDeviceToolkitLog.logger().debug("DetachDevice.execute end, deviceId = {}", deviceId);
                    device.disconnect(new IuSDKCallback() {
                        @Override
                        public void onCallback(uSDKErrorConst errorConst) {

                            // Non-success error constants are still emitted with onNext, so
                            // callers read the error code from the result.
                            UpDeviceResult result = WifiDeviceHelper.parseError(errorConst);

                            WifiDeviceToolkitLog.logger().debug("DetachDevice.execute/uSDKDevice.disconnect, result = {}", result.toString());
                            emitter.onNext(result);
                            emitter.onComplete();
                        }
                    });
                } catch (WifiDeviceException.NotExistsException e) {
                    WifiDeviceToolkitLog.logger().error(e.getMessage(), e);
                    emitter.onNext(new UpDeviceResult(UpDeviceResult.ErrorCode.SUCCESS, "device is null, 设备释放成功"));
                    emitter.onComplete();
                }
            }

        });
    }
}
