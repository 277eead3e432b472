/*
 * Disconnects the app from the device cloud through the device manager's disconnectToCloud, the
 * counterpart of the remote connect action. It takes no arguments and performs no validation.
 * Either callback path emits a single string result and completes. Success carries a fixed
 * message, and failure carries the SDK error's description and failure reason joined by a comma,
 * so failure never reaches the subscriber through onError.
 */
package com.galdarix.uhome.updevice.toolkit.usdk.action;

import com.galdarix.uhome.updevice.common.UpDeviceResult;
import com.galdarix.uhome.updevice.common.UpStringResult;
import com.galdarix.uhome.updevice.toolkit.usdk.WifiDeviceToolkitLog;
import com.galdarix.uhome.usdk.api.uSDKDeviceManager;
import com.galdarix.uhome.usdk.api.uSDKManager;
import com.galdarix.uhome.usdk.base.api.ICallback;
import com.galdarix.uhome.usdk.base.api.uSDKError;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.util.Map;

public class DisconnectRemoteDevices extends WifiDeviceAction {

    public static final String NAME = "disconnectRemoteDevices";

    public DisconnectRemoteDevices(uSDKManager manager, uSDKDeviceManager deviceManager){
        super(NAME, manager, deviceManager);
    }

    @Override
    protected <ExtraData> Observable<UpDeviceResult<ExtraData>> execute(final Map<String, ?> args) {

        return Observable.create(new ObservableOnSubscribe<UpDeviceResult<ExtraData>>() {

            @Override
            public void subscribe(final ObservableEmitter<UpDeviceResult<ExtraData>> emitter) {

                WifiDeviceToolkitLog.logger().debug("######执行断开远程连接######");

                ICallback<Void> disconnectRemoteDevicesCallback = new ICallback<Void>() {
                    @Override
                    public void onSuccess(Void result) {

                        WifiDeviceToolkitLog.logger().debug("断开远程连接成功");

                        UpStringResult.UpSuccessResult successResult = new UpStringResult.UpSuccessResult("断开远程连接成功");
                        // The cast is unchecked: the emitted value is an UpStringResult regardless
                        // of the ExtraData type requested.
                        emitter.onNext((UpDeviceResult<ExtraData>) successResult);
                        emitter.onComplete();
                    }

                    @Override
                    public void onFailure(uSDKError error) {

                        WifiDeviceToolkitLog.logger().debug("断开远程连接失败，uSDKError={}", error.toString());

                        // For example, description "offline" and reason "timeout" produce the
                        // message "offline,timeout".
                        UpStringResult.UpFailureResult failureResult = new UpStringResult.UpFailureResult(error.getDescription() + "," + error.getFailureReason());
                        emitter.onNext((UpDeviceResult<ExtraData>) failureResult);
                        emitter.onComplete();
                    }
                };

                // Nothing is emitted until the SDK invokes the callback, so the stream stays open
                // until then.
                getDeviceManager().disconnectToCloud(disconnectRemoteDevicesCallback);

            }

        });
    }
}
