/*
 * Asks the device named by 'usdk-device-id' whether its module needs an OTA upgrade, and emits
 * that flag as the data of one SUCCESS result followed by completion. Nothing runs until
 * subscription. A null parameter map or a blank id ends the stream with MissingParamsException
 * through onError, because the exception is thrown inside Observable.create.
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

public class IsModuleNeedOta extends WifiDeviceAction {


    public IsModuleNeedOta(uSDKManager usdkManager, uSDKDeviceManager deviceManager) {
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
            WifiDeviceToolkitLog.logger().debug("小循环ota升级状态 IsModuleNeedOta.execute start, deviceId = {} ", deviceId);

            //2. 校验deviceId
            if (UpDeviceHelper.isBlank(deviceId)) {
                // Raised inside the create lambda, so the subscriber sees it as onError rather
                // than as an exception from execute.
                throw new UpDeviceException.MissingParamsException("usdk-device-id");
            }

            //3. 获取设备实例
            uSDKDevice device = getDevice(deviceId);
            // A false answer is still a SUCCESS result; the upgrade need is carried only in the
            // boolean data.
            boolean isModuleNeedOTA = device.isModuleNeedOTA();
            UpDeviceResult<ExtraData> isNeedOtaResult = new UpDeviceResult(UpDeviceResult.ErrorCode.SUCCESS, isModuleNeedOTA);
            WifiDeviceToolkitLog.logger().debug("小循环ota升级状态 IsModuleNeedOta uSDKDevice.isModuleNeedOTA() = {}, isNeedOtaResult = {}", isModuleNeedOTA, isNeedOtaResult);
            emitter.onNext(isNeedOtaResult);
            // Completion follows the single result at once, so a subscriber gets exactly one
            // value.
            emitter.onComplete();
        });
    }


    /** 动作名称 */
    public static final String NAME = "IsModuleNeedOta";


}
