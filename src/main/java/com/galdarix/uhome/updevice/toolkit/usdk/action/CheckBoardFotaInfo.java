/*
 * Queries a Wi-Fi device, identified by the usdk-device-id argument, for its board
 * firmware-over-the-air status and returns it as a one-shot Observable. Nothing runs until
 * subscription. Subscribing validates the id, looks the device up through the inherited getDevice,
 * and starts the asynchronous checkBoardFOTAInfo call. The SDK callback then finishes the stream.
 * On success it copies the six FOTAInfo fields into a DeviceFotaInfo wrapped in a SUCCESS result;
 * on failure it converts the uSDKError into an UpDeviceException and signals it as an error.
 */
package com.galdarix.uhome.updevice.toolkit.usdk.action;

import com.galdarix.uhome.control.cloud.api.FOTAInfo;
import com.galdarix.uhome.updevice.common.UpDeviceHelper;
import com.galdarix.uhome.updevice.common.UpDeviceResult;
import com.galdarix.uhome.updevice.entity.impl.DeviceFotaInfo;
import com.galdarix.uhome.updevice.exception.UpDeviceException;
import com.galdarix.uhome.updevice.toolkit.usdk.WifiDeviceHelper;
import com.galdarix.uhome.updevice.toolkit.usdk.WifiDeviceToolkitLog;
import com.galdarix.uhome.usdk.api.uSDKDevice;
import com.galdarix.uhome.usdk.api.uSDKDeviceManager;
import com.galdarix.uhome.usdk.api.uSDKManager;
import com.galdarix.uhome.usdk.base.api.ICallback;
import com.galdarix.uhome.usdk.base.api.uSDKError;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.util.Map;

public class CheckBoardFotaInfo extends WifiDeviceAction {

    public static final String NAME = "CheckBoardFotaInfo";

    public CheckBoardFotaInfo(uSDKManager manager, uSDKDeviceManager deviceManager){
        super(NAME, manager, deviceManager);
    }

    @Override
    protected <ExtraData> Observable<UpDeviceResult<ExtraData>> execute(final Map<String, ?> args) {

        return Observable.create(new ObservableOnSubscribe<UpDeviceResult<ExtraData>>() {

            @Override
            public void subscribe(final ObservableEmitter<UpDeviceResult<ExtraData>> emitter) throws Exception {
                // Stays null when args is null, so the blank check below rejects a missing map the
                // same way as a missing key.
                String deviceId = null;
                if (args != null) {
                    deviceId = getParam(args, "usdk-device-id", String.class);
                }
                WifiDeviceToolkitLog.logger().debug("CheckBoardFotaInfo.execute start, deviceId = {} ", deviceId);
                if (UpDeviceHelper.isBlank(deviceId)) {
                    // Thrown inside subscribe, so RxJava's create operator delivers it to the
                    // subscriber as onError rather than to the caller of execute.
                    throw new UpDeviceException.MissingParamsException("usdk-device-id");
                }
                uSDKDevice device = getDevice(deviceId);
                device.checkBoardFOTAInfo(new ICallback<FOTAInfo>() {
                    @Override
                    public void onSuccess(FOTAInfo result) {


                        WifiDeviceToolkitLog.logger().debug("CheckBoardFotaInfo.execute/device.CheckBoardFotaInfo success, \n result = "+result.toString());
                        // Each FOTAInfo getter is read once and passed by position to
                        // DeviceFotaInfo, in the order needFOTA, current version, new version,
                        // description, model, timeout interval.
                        boolean needFOTA = result.isNeedFOTA();
                        String currentVersion = result.getCurrentVersion();
                        String newVersion = result.getNewVersion();
                        String newVersionDescription = result.getNewVersionDescription();
                        String model = result.getModel();
                        int timeoutInterval = result.getTimeoutInterval();

                        DeviceFotaInfo deviceFotaInfo= new DeviceFotaInfo(needFOTA, currentVersion,newVersion,newVersionDescription,model,timeoutInterval);

                        UpDeviceResult deviceResult = new UpDeviceResult<>(UpDeviceResult.ErrorCode.SUCCESS,deviceFotaInfo);
                        emitter.onNext(deviceResult);
                        emitter.onComplete();
                    }

                    @Override
                    public void onFailure(uSDKError error) {
                        WifiDeviceToolkitLog.logger().debug("CheckBoardFotaInfo.execute/device.CheckBoardFotaInfo fail , error = {}", error.toString());
                        // Failures travel through onError, with the SDK error translated by
                        // WifiDeviceHelper.parseUsdkError, unlike the actions in this package that
                        // report failures as ordinary result values.
                        UpDeviceException e = new UpDeviceException(WifiDeviceHelper.parseUsdkError(error));
                        emitter.onError(e);
                        emitter.onComplete();
                    }
                });
            }

        });
    }
}
