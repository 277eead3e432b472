/*
 * Asks the uSDK device manager to refresh its device list and reports the outcome as one string
 * result followed by completion. The request is sent only on subscription, and the stream stays
 * open until the manager calls back with either success or failure.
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

import java.util.Map;

public class RefreshUsdkDeviceList extends WifiDeviceAction {

    public RefreshUsdkDeviceList(uSDKManager usdkManager, uSDKDeviceManager deviceManager) {
        super(NAME, usdkManager, deviceManager);
    }

    @Override
    protected <ExtraData> Observable<UpDeviceResult<ExtraData>> execute(final Map<String, ?> param) {
        return Observable.create(emitter -> {
            WifiDeviceToolkitLog.logger().debug("开始执行刷新usdk设备动作");
            // Works on the manager as a whole, so unlike the other device actions it needs no
            // device id.
            getDeviceManager().refreshDeviceList(new ICallback<Void>() {
                @Override
                public void onSuccess(Void aVoid) {
                    WifiDeviceToolkitLog.logger().debug("刷新usdk设备列表成功");
                    UpStringResult.UpSuccessResult<ExtraData> uplusResult = new UpStringResult.UpSuccessResult<>("刷新usdk设备列表成功");
                    // Success emits a fixed message string and then completes.
                    emitter.onNext(uplusResult);
                    emitter.onComplete();
                }

                @Override
                public void onFailure(uSDKError uSDKError) {
                    WifiDeviceToolkitLog.logger().debug("刷新usdk设备列表失败，uSDKError={}", uSDKError.toString());
                    // A failure is emitted through onNext as a failure result, not through
                    // onError, so subscribers must check the result type. The message joins
                    // description and reason with a comma; e.g. description "D" and reason "R"
                    // give "D,R".
                    UpStringResult.UpFailureResult<ExtraData> uplusErrorResult = new UpStringResult.UpFailureResult<>(uSDKError.getDescription() + "," + uSDKError.getFailureReason());
                    emitter.onNext(uplusErrorResult);
                    // The stream completes after a failure as well, so every subscription ends
                    // with exactly one result.
                    emitter.onComplete();
                }
            });
        });
    }

    /**
     * Passed to the superclass constructor as this action's name.
     */
    public final static String NAME = "refreshUsdkDeviceList";
}
