/*
 * Binds a pure Bluetooth LE device in two stages, BLE configuration and then cloud binding.
 * checkPrecondition validates Bluetooth, token, device flags and timeout. doBind opens a child
 * trace, and bindDevice runs the BLE configuration through ConfigFacade and turns the returned
 * uplusId into a uSDKDevice. On success attachDevice hands that device to DeviceBinder with the
 * remaining time. A static flag set in isBindable and cleared in onBindStatus lets only one such
 * bind run at a time across all instances.
 */
package com.galdarix.uhome.usdk.bind;

import android.text.TextUtils;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.uhome.config.param.BleCfgSimpleParam;
import com.galdarix.uhome.search.model.ConfigurableDeviceInfo;
import com.galdarix.uhome.config.param.ConfigFacade;
import com.galdarix.uhome.trace.manager.TraceManager;
import com.galdarix.uhome.trace.api.TraceNode;
import com.galdarix.uhome.usdk.api.uSDKDevice;
import com.galdarix.uhome.usdk.api.uSDKDeviceManager;
import com.galdarix.uhome.usdk.api.uSDKDeviceNetTypeConst;
import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.api.ICallback;
import com.galdarix.uhome.usdk.base.api.ProgressCallback;
import com.galdarix.uhome.usdk.base.api.uSDKError;
import com.galdarix.uhome.usdk.base.service.SdkConfig;
import com.galdarix.uhome.usdk.base.util.BluetoothUtils;
import com.galdarix.uhome.usdk.base.util.CallbackUtils;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 类名称：PureBleBinder
 * 当前包名：com.galdarix.uhome.usdk.bind
 */
public class PureBleBinder extends BindTask {

    /**
     * Child trace node created in doBind; endTrace closes it and attachDevice passes it on, so
     * attachDevice relies on doBind having set it.
     */
    private TraceNode traceNode2;
    private PureBLEBindInfo bindInfo4;
    /**
     * Static, so shared by every PureBleBinder in the process rather than per task.
     */
    private static AtomicBoolean bindRunning = new AtomicBoolean(false);

    protected PureBleBinder(PureBLEBindInfo bindInfo) {
        super(bindInfo);
        bindInfo4 = bindInfo;
    }

    @Override
    protected void doBind(final IBindCallback<uSDKDevice> callback) {
        // The trace opens before configuration starts so that both outcomes below can close it
        // with their own code.
        traceNode2 = startTrace();
        bindDevice(new DefaultBindCallback<uSDKDevice>() {
            @Override
            public void onSuccess(uSDKDevice device) {
                // Code 0 marks the configuration stage as successful before the cloud bind begins
                // under the same node.
                endTrace(0, traceNode2);
                attachDevice(device, callback);
            }

            @Override
            public void onFailure(uSDKError uSDKError) {
                endTrace(uSDKError.getCode(), traceNode2);
                CallbackUtils.failureCallback(callback, uSDKError);
            }
        });
    }

    @Override
    protected uSDKError checkPrecondition() {
        if (!BluetoothUtils.isBluetoothEnabled()) {
            uSDKLogger.e("CFG&BD", "BD-INF", "bindInfo is null");
            uSDKError error = ErrorConst.ERR_USDK_BLE_NOT_OPEN.toError();
            error.setFailureReason("bluetooth not Enabled or not support ble");
            return error;
        }

        String token = SdkConfig.getInstance().getToken();
        if (TextUtils.isEmpty(token)) {
            return ErrorConst.ERR_USDK_CALL_CONNECT_TO_GATEWAY_INTERFACE_FIRST.toError();
        }

        if (bindInfo4 == null) {
            uSDKLogger.e("CFG&BD", "BD-INF", "bindInfo is null");
            uSDKError error = ErrorConst.ERR_USDK_INVALID_PARAM.toError();
            error.setFailureReason("bindInfo=null");
            return error;
        }

        if (bindInfo4.getConfigurableDevice() == null) {
            uSDKLogger.e("CFG&BD", "BD-INF", "ConfigurableDevice is null!");
            uSDKError error = ErrorConst.ERR_USDK_INVALID_PARAM.toError();
            error.setFailureReason("ConfigurableDevice is null!");
            return error;
        }

        // The device qualifies only if the FLAG_SECOND bit is set in its config type code; an AND
        // result of 0 means the bit is clear.
        if ((ConfigurableDeviceInfo.FLAG_SECOND & bindInfo4.getConfigurableDevice().getConfigTypeCode()) == 0) {
            uSDKLogger.e("CFG&BD", "BD-INF", "ConfigurableDevice is not PURE_BLE device!");
            uSDKError error = ErrorConst.ERR_USDK_INVALID_PARAM.toError();
            error.setFailureReason("ConfigurableDevice is not BLE device!");
            return error;
        }

        if (bindInfo4.getConfigurableDevice().isTriggerConfigurable()) {
            uSDKLogger.e("CFG&BD", "BD-INF", "ConfigurableDevice is in triggerConfigurable!");
            uSDKError error = ErrorConst.ERR_USDK_DEVICE_NEED_TRIGGER_CONFIG.toError();
            error.setFailureReason("ConfigurableDevice is in triggerConfigurable!");
            return error;
        }

        // The timeout must lie in 30..180 inclusive, so 29 and 181 are both rejected with the
        // value in the failure reason.
        if (bindInfo4.getTimeout() < 30 || bindInfo4.getTimeout() > 180) {
            uSDKLogger.e("CFG&BD", "BD-INF", "illegal parameter timeout :" + bindInfo4.getTimeout());
            uSDKError error = ErrorConst.ERR_USDK_INVALID_PARAM.toError();
            error.setFailureReason("timeout=" + bindInfo4.getTimeout());
            return error;
        }

        // Base checks run only after every check specific to pure BLE has passed.
        return super.checkPrecondition();
    }

    @Override
    public void bindDevice(final IBindCallback<uSDKDevice> callback) {
        final CallbackWrapper<uSDKDevice> wrapper = new CallbackWrapper<uSDKDevice>(callback);
        BleCfgSimpleParam cfgSimpleParam = new BleCfgSimpleParam();
        cfgSimpleParam.setBleDevId(bindInfo4.getConfigurableDevice().getBleDevId());
        cfgSimpleParam.setDevId(bindInfo4.getConfigurableDevice().getDevId());
        // Remaining time is sent as whole seconds, truncated: a deadline 45,500 ms away passes 45.
        ConfigFacade.getInstance().startBleConfigWithInfo(cfgSimpleParam, (int) ((getDeadline() - System.currentTimeMillis()) / 1000)
                , getTraceNode(), new ProgressCallback<String, Integer>() {
                    @Override
                    public void onProgress(Integer progress) {
                        // Progress values that toBindProgress maps to null are not forwarded.
                        BindProgress bindProgress = toBindProgress(progress);
                        if(null!=bindProgress){
                            postProgress(wrapper, bindProgress);
                        }
                    }

                    @Override
                    public void onSuccess(String uplusId) {
                        // Stores the uplusId so that endTrace, through getExtraId, can report it.
                        PureBleBinder.this.setExtraId(uplusId);
                        uSDKDevice device = uSDKDeviceManager.getSingleInstance().enhanceDevice(
                                createDeviceInfo(bindInfo4.getConfigurableDevice().getDevId(),
                                        uplusId, bindInfo4.getConfigurableDevice().getBleDevId()),
                                uSDKDeviceNetTypeConst.NET_BLE);
                        CallbackUtils.successCallback(wrapper,  device);
                    }

                    @Override
                    public void onFailure(uSDKError uSDKError) {
                        CallbackUtils.failureCallback(wrapper, uSDKError);
                    }
                });
    }

    @Override
    protected void attachDevice(uSDKDevice device, ICallback<uSDKDevice> callback) {
        // Unlike bindDevice, the remaining time is passed here in milliseconds, without division.
        DeviceBinder.getInstance().bindDevice(device, getDeadline() - System.currentTimeMillis(), traceNode2, callback);
    }

    private uSDKDevice.BaseInfo createDeviceInfo(String devId, String uplusId, String bleId) {
        return new uSDKDevice.BaseInfo(devId, uplusId, bleId);
    }

    @Override
    protected boolean isBindable() {
        super.isBindable();
        // Returns true only for the caller that flips the flag from false to true; any other
        // caller gets false until onBindStatus clears the flag.
        return bindRunning.compareAndSet(false, true); // 已经是绑定状态则不允许再次绑定
    }

    @Override
    protected void onBindStatus(int bindStatus) {
        super.onBindStatus(bindStatus);
        // Clearing the flag after the status is handled lets the next pure BLE bind pass
        // isBindable.
        bindRunning.set(false); // 允许再次绑定
    }

    private TraceNode startTrace() {
        // Nests the BLE bind trace under the task's own trace node set in initTrace.
        return TraceManager.getInstance().beginPureBleBind(bindInfo4.getConfigurableDevice().getDevId(), getTraceNode());
    }

    private void endTrace(int code, TraceNode traceNode) {
        TraceManager.getInstance().endPureBleBind(code, bindInfo4.getConfigurableDevice().getDevId(), getExtraId(), traceNode);
    }

    @Override
    protected void reportErrorCode(int errorCode)
    {
        TraceManager.getInstance().reportPureBleBindError(errorCode, bindInfo4.getConfigurableDevice().getDevId(), getTraceNode());
    }

    @Override
    protected void initTrace() {
        // The trace records the device id, the requested timeout and the app's trace node taken
        // from the bind info.
        setTraceNode(TraceManager.getInstance().createPureBleBindTrace(bindInfo4.getConfigurableDevice().getDevId(), bindInfo4.getTimeout(), bindInfo4.getAppCsNode()));
    }
}
