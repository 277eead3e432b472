/*
 * Reports whether the device named by 'usdk-device-id' is bound, emitting the device's isBound
 * flag as the data of one SUCCESS result and then completing. The parameter is read and checked
 * only on subscription. A null map or a blank id ends the stream with MissingParamsException
 * through onError.
 */
package com.galdarix.uhome.updevice.toolkit.usdk.action;

import com.galdarix.uhome.updevice.common.UpDeviceHelper;
import com.galdarix.uhome.updevice.common.UpDeviceResult;
import com.galdarix.uhome.updevice.exception.UpDeviceException;
import com.galdarix.uhome.updevice.toolkit.usdk.WifiDeviceToolkitLog;
import com.galdarix.uhome.usdk.api.uSDKDevice;
import com.galdarix.uhome.usdk.api.uSDKDeviceManager;
import com.galdarix.uhome.usdk.api.uSDKManager;

import io.reactivex.Observable;

import java.util.Map;

public class IsBound extends WifiDeviceAction {

    public IsBound(uSDKManager usdkManager, uSDKDeviceManager deviceManager) {
        super(NAME, usdkManager, deviceManager);
    }

    @Override
    protected <ExtraData> Observable<UpDeviceResult<ExtraData>> execute(final Map<String, ?> param) {
        return Observable.create(emitter -> {

            String deviceId = null;
            if (param != null) {
                //1.获取参数
                deviceId = getParam(param, "usdk-device-id", String.class);
            }
            WifiDeviceToolkitLog.logger().debug("设备绑定状态 IsBound.execute start, deviceId = {} ", deviceId);

            //2. 校验deviceId
            if (UpDeviceHelper.isBlank(deviceId)) {
                // Thrown inside Observable.create, so it reaches the subscriber as onError.
                throw new UpDeviceException.MissingParamsException("usdk-device-id");
            }

            //3. 获取设备实例
            uSDKDevice device = getDevice(deviceId);
            // An unbound device still produces a SUCCESS result; callers must read the boolean
            // data, not the error code, to learn the bound state.
            boolean isBound = device.isBound();
            UpDeviceResult<ExtraData> isBoundResult = new UpDeviceResult(UpDeviceResult.ErrorCode.SUCCESS, isBound);
            WifiDeviceToolkitLog.logger().debug("设备绑定状态 IsBound. uSDKDevice.isBound() = {}, isBoundResult = {}", isBound, isBoundResult);
            emitter.onNext(isBoundResult);
            // The stream always completes right after its single result.
            emitter.onComplete();
        });
    }

    /** 动作名称 */
    public final static String NAME = "IsBound";
}
