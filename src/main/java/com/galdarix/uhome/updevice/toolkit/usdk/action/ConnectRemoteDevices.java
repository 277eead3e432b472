/*
 * Logs the app into the device cloud so remote devices become reachable, using a user id and
 * access token taken from the argument map. Subscribing validates both values, builds a
 * uSDKUserInfo from them and hands it, with a callback, to the device manager's connectToCloud.
 * Each callback path ends the stream with a single onNext followed by onComplete, carrying either
 * a success string result or a failure string result. Subscribers must therefore inspect the
 * emitted result rather than rely on onError for SDK-side failure.
 */
package com.galdarix.uhome.updevice.toolkit.usdk.action;

import com.galdarix.uhome.updevice.common.UpDeviceHelper;
import com.galdarix.uhome.updevice.common.UpDeviceResult;
import com.galdarix.uhome.updevice.common.UpStringResult;
import com.galdarix.uhome.updevice.exception.UpDeviceException;
import com.galdarix.uhome.updevice.toolkit.usdk.WifiDeviceToolkitLog;
import com.galdarix.uhome.usdk.api.uSDKDeviceManager;
import com.galdarix.uhome.usdk.api.uSDKManager;
import com.galdarix.uhome.usdk.api.uSDKUserInfo;
import com.galdarix.uhome.usdk.base.api.ICallback;
import com.galdarix.uhome.usdk.base.api.uSDKError;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.util.Map;

/**
 * 远程连接
 *
 */
public class ConnectRemoteDevices extends WifiDeviceAction {

    public static final String NAME = "connectRemoteDevices";

    /**
     * Argument-map keys read in subscribe; both must be present and non-blank.
     */
    public static final String KEY_ACCESS_TOKEN = "usdk-access-token";
    public static final String KEY_USERID = "usdk-user-id";

    public ConnectRemoteDevices(uSDKManager manager, uSDKDeviceManager deviceManager) {
        super(NAME, manager, deviceManager);
    }

    @Override
    protected <ExtraData> Observable<UpDeviceResult<ExtraData>> execute(Map<String, ?> args) {

        return Observable.create(new ObservableOnSubscribe<UpDeviceResult<ExtraData>>() {

            @Override
            public void subscribe(final ObservableEmitter<UpDeviceResult<ExtraData>> emitter) throws Exception {

                String userId = null;
                String accessToken = null;
                if (args != null) {
                    userId = getParam(args, KEY_USERID, String.class);
                    accessToken = getParam(args, KEY_ACCESS_TOKEN, String.class);
                }

                // the token itself is never written to the log
                String loggedToken = accessToken == null ? null : "******";
                WifiDeviceToolkitLog.logger().debug("ConnectRemoteDevices.execute start, userId = {},accessToken = {}", userId, loggedToken);

                // A blank value counts as missing. The exception names both keys even when only
                // one is absent, and RxJava turns it into onError for the subscriber.
                if (UpDeviceHelper.isBlank(accessToken) || UpDeviceHelper.isBlank(userId)) {
                    throw new UpDeviceException.MissingParamsException(KEY_ACCESS_TOKEN, KEY_USERID);
                }

                // Only the id and the token are set on the builder before build.
                uSDKUserInfo userInfo = new uSDKUserInfo.Builder().setUserID(userId).setUserToken(accessToken).build();

                WifiDeviceToolkitLog.logger().debug("######开始远程连接######");
                ICallback<Void> connectRemoteDevicesCallback = new ICallback<Void>() {
                    @Override
                    public void onSuccess(Void result) {

                        WifiDeviceToolkitLog.logger().debug("远程连接成功");

                        UpStringResult.UpSuccessResult successResult = new UpStringResult.UpSuccessResult("远程连接成功");
                        // The cast is unchecked: the emitted object is an UpStringResult whatever
                        // ExtraData the caller asked for.
                        emitter.onNext((UpDeviceResult<ExtraData>) successResult);
                        emitter.onComplete();

                    }

                    @Override
                    public void onFailure(uSDKError error) {

                        WifiDeviceToolkitLog.logger().debug("远程连接失败，uSDKError={}", error.toString());

                        // The message joins description and reason with a comma; for example,
                        // description "timeout" and reason "no network" give "timeout,no network".
                        UpStringResult.UpFailureResult failureResult = new UpStringResult.UpFailureResult(error.getDescription() + "," + error.getFailureReason());
                        emitter.onNext((UpDeviceResult<ExtraData>) failureResult);
                        emitter.onComplete();
                    }
                };

                getDeviceManager().connectToCloud(userInfo, connectRemoteDevicesCallback);
            }

        });
    }
}
