/*
 * Shuts the whole SDK down by calling stopSDK on the manager supplied to the base class, ignoring
 * the argument map entirely. The callback converts the SDK error constant with
 * WifiDeviceHelper.parseError, emits that result and then completes, so a failed stop is reported
 * as a result value, not through onError.
 */
package com.galdarix.uhome.updevice.toolkit.usdk.action;

import com.galdarix.uhome.updevice.common.UpDeviceResult;
import com.galdarix.uhome.updevice.toolkit.usdk.WifiDeviceHelper;
import com.galdarix.uhome.updevice.toolkit.usdk.WifiDeviceToolkitLog;
import com.galdarix.uhome.usdk.api.interfaces.IuSDKCallback;
import com.galdarix.uhome.usdk.api.uSDKDeviceManager;
import com.galdarix.uhome.usdk.api.uSDKErrorConst;
import com.galdarix.uhome.usdk.api.uSDKManager;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.util.Map;

/**
 * Extends WifiToolkitAction rather than WifiDeviceAction, since it works on the SDK manager and
 * never looks up a device.
 */
public class DetachToolkit extends WifiToolkitAction {

    public static final String NAME = "detachToolkit";

    public DetachToolkit(uSDKManager manager, uSDKDeviceManager deviceManager){
        super(NAME, manager, deviceManager);
    }

    @Override
    protected <ExtraData> Observable<UpDeviceResult<ExtraData>> execute(final Map<String, ?> args) {

        return Observable.create(new ObservableOnSubscribe<UpDeviceResult<ExtraData>>() {

            @Override
            public void subscribe(final ObservableEmitter<UpDeviceResult<ExtraData>> emitter) {

                uSDKManager manager = getManager();
                IuSDKCallback callback = new IuSDKCallback() {
                    @Override
                    public void onCallback(uSDKErrorConst errorConst) {

                        UpDeviceResult result = WifiDeviceHelper.parseError(errorConst);

                        WifiDeviceToolkitLog.logger().debug("DetachToolkit.execute/uSDKManager.stopSDK, result = {}", result.toString());
                        emitter.onNext(result);
                        emitter.onComplete();
                    }
                };

                // Each subscription issues a fresh stopSDK call, because Observable.create runs
                // subscribe once per subscriber.
                manager.stopSDK(callback);

            }

        });
    }
}
