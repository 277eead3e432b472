/*
 * Wraps the uSDK device's asynchronous board FOTA start in an RxJava Observable that emits one
 * success result or one error. execute reads the device id from the parameters, finds the device
 * through the inherited getDevice, and passes startBoardFOTA a callback that translates the
 * outcome. onSuccess emits an UpDeviceResult with ErrorCode.SUCCESS and then completes. onFailure
 * turns the uSDKError into an UpDeviceException and signals it as an error. Nothing runs until the
 * Observable is subscribed.
 */
package com.galdarix.uhome.updevice.toolkit.usdk.action;

import com.galdarix.uhome.updevice.common.UpDeviceHelper;
import com.galdarix.uhome.updevice.common.UpDeviceResult;
import com.galdarix.uhome.updevice.exception.UpDeviceException;
import com.galdarix.uhome.updevice.toolkit.usdk.WifiDeviceHelper;
import com.galdarix.uhome.updevice.toolkit.usdk.WifiDeviceToolkitLog;
import com.galdarix.uhome.usdk.api.uSDKDeviceManager;
import com.galdarix.uhome.usdk.api.uSDKManager;
import com.galdarix.uhome.usdk.base.api.ICallback;
import com.galdarix.uhome.usdk.base.api.uSDKError;

import io.reactivex.Observable;

import java.util.Map;

/**
 * A common action for wifi-device.
 */

public class StartBoardFota extends WifiDeviceAction {

    public StartBoardFota(uSDKManager manager, uSDKDeviceManager deviceManager) {
        super(NAME, manager, deviceManager);
    }

    public static final String NAME = "startBoardFota";

    /**
     * {@inheritDoc}
     *
     * @param params parameters of the action. Parameters defined are as follow:
     *               parameter name, and whether it is optional, describe:
     *               "usdk-device-id", [no], id of the device to start board FOTA on
     */
    @Override
    protected <ExtraData> Observable<UpDeviceResult<ExtraData>> execute(Map<String, ?> params) {
        // The work is deferred to subscription. RxJava delivers any exception thrown inside this
        // lambda to the subscriber as onError, not to the caller of execute. That includes the
        // missing-parameter exception below and the NotExistsException from getDevice.
        return Observable.create(emitter -> {
            String deviceId = null;
            // A null params map leaves deviceId null, which then takes the missing-parameter
            // branch.
            if (params != null) {
                deviceId = getParam(params, KEY_DEVICE_ID, String.class);
            }
            WifiDeviceToolkitLog.logger().debug("StartBoardFota.execute start, deviceId = {} ", deviceId);

            if (UpDeviceHelper.isBlank(deviceId)) {
                throw new UpDeviceException.MissingParamsException(KEY_DEVICE_ID);
            } else {
                // call device.startBoardFOTA()
                getDevice(deviceId).startBoardFOTA(new ICallback<Void>() {
                    @Override
                    public void onSuccess(Void param) {
                        WifiDeviceToolkitLog.logger().debug("StartBoardFota.execute/device.startBoardFOTA, success ");

                        UpDeviceResult<ExtraData> result = new UpDeviceResult(
                                UpDeviceResult.ErrorCode.SUCCESS,
                                "StartBoardFota.execute/device.startBoardFOTA, success ");
                        // One result is emitted per subscription, followed by completion.
                        emitter.onNext(result);
                        emitter.onComplete();
                    }

                    @Override
                    public void onFailure(uSDKError usdkError) {
                        WifiDeviceToolkitLog.logger().debug("StartBoardFota.execute/device.startBoardFOTA, error = {}", usdkError.toString());
                        // The uSDK error goes through WifiDeviceHelper.parseUsdkError and is
                        // wrapped in an UpDeviceException, so subscribers do not receive the raw
                        // uSDKError.
                        emitter.onError(new UpDeviceException(WifiDeviceHelper.parseUsdkError(usdkError)));
                        emitter.onComplete();
                    }
                });
            }
        });
    }
}
