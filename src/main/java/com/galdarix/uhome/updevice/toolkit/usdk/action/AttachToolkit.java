/*
 * Starts the uSDK for the toolkit as a whole, so it needs no device id. It registers the manager
 * and device-manager listeners taken from the params. It then builds start options from optional
 * area and feature params, falling back to defaults, and calls startSDK. The callback becomes a
 * single UpStringResult, success or failure, followed by completion. Missing listeners end the
 * stream with MissingParamsException before anything is registered.
 */
package com.galdarix.uhome.updevice.toolkit.usdk.action;

import com.galdarix.uhome.updevice.common.UpDeviceResult;
import com.galdarix.uhome.updevice.common.UpStringResult;
import com.galdarix.uhome.updevice.exception.UpDeviceException;
import com.galdarix.uhome.updevice.toolkit.usdk.WifiDeviceToolkitLog;
import com.galdarix.uhome.updevice.toolkit.usdk.entity.UPDeviceuSDKAreaOptions;
import com.galdarix.uhome.updevice.toolkit.usdk.entity.UPDeviceuSDKFeatureOptions;
import com.galdarix.uhome.usdk.api.interfaces.IuSDKDeviceManagerListener;
import com.galdarix.uhome.usdk.api.interfaces.IuSDKManagerListener;
import com.galdarix.uhome.usdk.api.uSDKDeviceManager;
import com.galdarix.uhome.usdk.api.uSDKManager;
import com.galdarix.uhome.usdk.api.uSDKStartOptions;
import com.galdarix.uhome.usdk.base.api.ICallback;
import com.galdarix.uhome.usdk.base.api.uSDKError;

import io.reactivex.Observable;

import java.util.Map;

public class AttachToolkit extends WifiToolkitAction {

    /**
     * action名称
     */
    public static final String NAME = "attachToolkit";

    /**
     * IuSDKManagerListener
     */
    public static final String KEY_MANAGER_LISTENER = "usdk-manager-listener";

    /**
     * IuSDKDeviceManagerListener
     */
    public static final String KEY_DEVICE_MANAGER_LISTENER = "usdk-device-manager-listener";

    /**
     * UPDevice 的 uSDK 区域
     */
    public static final String ATTACHTOOLKIT_AREA_KEY = "usdk-area-key";

    /**
     * UPDevice 的 uSDK 功能集
     */
    public static final String ATTACHTOOLKIT_FEATURES_KEY = "usdk-features-key";

    public AttachToolkit(uSDKManager manager, uSDKDeviceManager deviceManager) {
        super(NAME, manager, deviceManager);
    }

    @Override
    protected <ExtraData> Observable<UpDeviceResult<ExtraData>> execute(final Map<String, ?> params) {
        // Deferred until subscription; the exception thrown below reaches the subscriber through
        // onError.
        return Observable.create(emitter -> {
            IuSDKManagerListener managerListener = null;
            IuSDKDeviceManagerListener deviceManagerListener = null;
            UPDeviceuSDKFeatureOptions features = null;
            UPDeviceuSDKAreaOptions area = null;
            // With null params all four values stay null, which fails the listener check just
            // below.
            if (null != params) {
                managerListener = getParam(params, KEY_MANAGER_LISTENER, IuSDKManagerListener.class);
                deviceManagerListener = getParam(params, KEY_DEVICE_MANAGER_LISTENER, IuSDKDeviceManagerListener.class);
                area = getParam(params, ATTACHTOOLKIT_AREA_KEY, UPDeviceuSDKAreaOptions.class);
                features = getParam(params, ATTACHTOOLKIT_FEATURES_KEY, UPDeviceuSDKFeatureOptions.class);
            }
            // Only the two listeners are mandatory; area and features fall back to defaults when
            // absent or null.
            if (null == managerListener || null == deviceManagerListener) {
                throw new UpDeviceException.MissingParamsException(KEY_MANAGER_LISTENER, KEY_DEVICE_MANAGER_LISTENER);
            }
            WifiDeviceToolkitLog.logger().debug("AttachToolkit.execute start. ");
            // Both listeners are registered before startSDK, so they are in place before the SDK
            // is started.
            getDeviceManager().setDeviceManagerListener(deviceManagerListener);
            getManager().setManagerListener(managerListener);
            WifiDeviceToolkitLog.logger().debug("AttachToolkit.execute startSDK");
            // Defaults apply when a param is absent. For example, params holding only the two
            // listeners give AREA_SOUTHEAST_ASIA.getValue() as the area and
            // FEATURE_DEFAULT.getValue() as the features.
            uSDKStartOptions options = new uSDKStartOptions.Builder()
                    .setArea(area != null ? area.getValue() : UPDeviceuSDKAreaOptions.AREA_SOUTHEAST_ASIA.getValue())
                    .setFeatures(((features != null)?features:UPDeviceuSDKFeatureOptions.FEATURE_DEFAULT).getValue())
                    .build();

            // Both callback paths emit with onNext and then complete; neither uses onError.
            // Subscribers therefore tell success from failure by the result type, UpSuccessResult
            // or UpFailureResult.
            getManager().startSDK(options, new ICallback<Void>() {
                @Override
                public void onSuccess(Void aVoid) {
                    WifiDeviceToolkitLog.logger().debug("startSDK成功");
                    UpStringResult.UpSuccessResult result = new UpStringResult.UpSuccessResult("startSDK成功");
                    emitter.onNext(result);
                    emitter.onComplete();
                }

                @Override
                public void onFailure(uSDKError uSDKError) {
                    WifiDeviceToolkitLog.logger().debug("startSDK失败，uSDKError={}", uSDKError.toString());
                    // The failure text joins the error's description and reason with a comma, for
                    // example "description,reason".
                    UpStringResult.UpFailureResult result = new UpStringResult.UpFailureResult(uSDKError.getDescription() + "," + uSDKError.getFailureReason());
                    emitter.onNext(result);
                    emitter.onComplete();
                }
            });
        });
    }
}
