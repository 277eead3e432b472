package com.galdarix.uhome.usdk.bind;

import android.text.TextUtils;

import com.galdarix.uhome.config.param.ConfigFacade;
import com.galdarix.uhome.trace.api.BindTraceHelper;
import com.galdarix.uhome.usdk.api.uSDKDevice;
import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.api.ICallback;
import com.galdarix.uhome.usdk.base.api.uSDKError;
import com.galdarix.uhome.usdk.config.DeviceFinder;

/**
 * A SmartLink bind: the router's network is broadcast to the device, the device is waited for on
 * the LAN, then bound to the user in the cloud; the time left before the deadline bounds each
 * step.
 */
public class SmartLinkBinder extends BindTask2 {

    private final SmartLinkBindInfo bindInfo8;

    public SmartLinkBinder(SmartLinkBindInfo bindInfo) {
        super(bindInfo);
        this.bindInfo8 = bindInfo;
    }

    @Override
    protected uSDKError checkPrecondition() {
        if (bindInfo8 == null || TextUtils.isEmpty(bindInfo8.getSsid()) || TextUtils.isEmpty(bindInfo8.getDeviceId())) {
            return ErrorConst.ERR_USDK_INVALID_PARAM.toError();
        }
        return super.checkPrecondition();
    }

    @Override
    protected void doBind(IBindCallback<uSDKDevice> callback) {
        setIds(bindInfo8.getDeviceId(), null);
        postProgress(callback, BindProgress.SEND_CONFIG_INFO);
        uSDKError error = ConfigFacade.getInstance().startConfig(bindInfo8.getSsid(), bindInfo8.getBssid(),
                bindInfo8.getPassword(), getDevId(), bindInfo8.getUplusIdList(), bindInfo8.isSecurity(), 0,
                bindInfo8.getTimeout());
        if (!error.matches(ErrorConst.RET_USDK_OK)) {
            notifyError(callback, error);
            return;
        }
        DeviceFinder.getInstance().findDeviceLocalEase(getDevId(), () -> getRemainingTime() < 0, new ICallback<uSDKDevice>() {
            @Override
            public void onSuccess(uSDKDevice device) {
                ConfigFacade.getInstance().cancelConfig();
                postProgress(callback, BindProgress.BIND_DEVICE);
                attachDevice(device, callback);
            }

            @Override
            public void onFailure(uSDKError err) {
                ConfigFacade.getInstance().cancelConfig();
                notifyError(callback, err);
            }
        });
    }

    @Override
    protected void attachDevice(uSDKDevice device, ICallback<uSDKDevice> callback) {
        DeviceBinder.getInstance().bindDevice(device, getRemainingTime(), getTraceNode(), callback);
    }

    @Override
    protected void reportErrorCode(int errorCode) {
        BindTraceHelper.getInstance().traceBindResult(errorCode, getDevId(), -1, getTraceNode());
    }

    @Override
    protected void initTrace() {
        setTraceNode(BindTraceHelper.getInstance().traceBindStart(bindInfo8 == null ? null : bindInfo8.getAppCsNode()));
    }
}
