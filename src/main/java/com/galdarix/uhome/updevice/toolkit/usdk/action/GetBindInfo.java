/*
 * Looks up a device's binding information using a caller-supplied access token and emits it as a
 * string payload. Both usdk-device-id and usdk-access-token are required, and if either is blank
 * the subscriber gets a MissingParamsException. The request goes to uSDK with a fixed timeout of
 * 30 and no trace node. Its single callback emits exactly one result and then completes, whether
 * the uSDK error constant means success or not. Callers must therefore check the result's error
 * code, because device-side failures never arrive through onError.
 */
package com.galdarix.uhome.updevice.toolkit.usdk.action;

import com.galdarix.uhome.updevice.common.UpDeviceHelper;
import com.galdarix.uhome.updevice.common.UpDeviceResult;
import com.galdarix.uhome.updevice.exception.UpDeviceException;
import com.galdarix.uhome.updevice.toolkit.usdk.WifiDeviceHelper;
import com.galdarix.uhome.updevice.toolkit.usdk.WifiDeviceToolkitLog;
import com.galdarix.uhome.usdk.api.interfaces.IuSDKGetDeviceBindInfoCallback;
import com.galdarix.uhome.usdk.api.uSDKDeviceManager;
import com.galdarix.uhome.usdk.api.uSDKErrorConst;
import com.galdarix.uhome.usdk.api.uSDKManager;

import io.reactivex.Observable;

import java.util.Map;

public class GetBindInfo extends WifiDeviceAction {

    public static final String NAME = "getBindInfo";
    /**
     * Parameter key for the token, also named in the MissingParamsException.
     */
    public static final String KEY_ACCESS_TOKEN = "usdk-access-token";

    public GetBindInfo(uSDKManager sdkManager, uSDKDeviceManager deviceManager) {
        super(NAME, sdkManager, deviceManager);
    }

    @Override
    protected <ExtraData> Observable<UpDeviceResult<ExtraData>> execute(Map<String, ?> params) {
        return Observable.create(emitter -> {
            String deviceId = null;
            String accessToken = null;
            if (params != null) {
                deviceId = getParam(params, "usdk-device-id", String.class);
                accessToken = getParam(params, KEY_ACCESS_TOKEN, String.class);
            }
            // the token itself is kept out of the log
            String maskedToken = UpDeviceHelper.isBlank(accessToken) ? accessToken : "******";

            // Only maskedToken reaches the logs. A blank token is logged as it is, so for example
            // null stays null and its absence stays visible, while any real token shows as six
            // asterisks.
            WifiDeviceToolkitLog.logger().debug("GetBindInfo.execute start, deviceId = {}, accessToken = {}",
                    deviceId, maskedToken);

            if (UpDeviceHelper.isBlank(deviceId)
                    || UpDeviceHelper.isBlank(accessToken)) {
                // Both keys are named in the exception even when only one of them is blank.
                throw new UpDeviceException.MissingParamsException("usdk-device-id", KEY_ACCESS_TOKEN);
            }
            // Fixed here instead of read with getTimeout(params) as GetDeviceAttribute does, so a
            // timeout entry in params has no effect on this action.
            int timeout = 30;
            WifiDeviceToolkitLog.logger().debug("GetBindInfo.execute end, deviceId = {}, 获取绑定信息device.getDeviceBindInfo(), " +
                    "入参：token = {}, timeout = {}, traceNode = {}", deviceId, maskedToken, timeout, null);
            // The third argument is the trace node, passed as null, which the log line above
            // records.
            getDevice(deviceId).getDeviceBindInfo(accessToken, timeout, null, new IuSDKGetDeviceBindInfoCallback() {
                @Override
                public void onDeviceBindInfoGet(uSDKErrorConst uSDKErrorConst, String s) {
                    WifiDeviceToolkitLog.logger().debug("GetBindInfo.execute/uSDKDevice.getDeviceBindInfo/onDeviceBindInfoGet:: " +
                            "err = {}, bindInfo = {}", uSDKErrorConst.toString(), s);
                    UpDeviceResult result;
                    // Only SUCCESS carries the bind info string. Any other mapped code carries the
                    // error constant's text instead, so the cause survives in the payload.
                    UpDeviceResult.ErrorCode errorCode = WifiDeviceHelper.parseErrorCode(uSDKErrorConst);
                    if (errorCode == UpDeviceResult.ErrorCode.SUCCESS) {
                        result = new UpDeviceResult<>(errorCode, s);
                    } else {
                        result = new UpDeviceResult<>(errorCode, uSDKErrorConst.toString());
                    }
                    WifiDeviceToolkitLog.logger().debug("GetBindInfo.execute/uSDKDevice.getDeviceBindInfo, result = {}",
                            result.toString());
                    emitter.onNext(result);
                    emitter.onComplete();
                }
            });
        });
    }
}
