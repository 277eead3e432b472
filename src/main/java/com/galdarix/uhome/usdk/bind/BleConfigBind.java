/*
 * Binds a device configured over BLE. checkPrecondition validates Bluetooth, the SDK token and the
 * bind parameters. doBind takes the device from the bind info, records its id and calls
 * bindDevice. bindDevice starts BLE configuration with the remaining time and maps each status to
 * a progress step. When a status maps to BIND_DEVICE, a remote device lookup starts, and that
 * lookup's outcome, not the configuration's success, completes the callback. Configuration success
 * only closes the config trace, stores the extra id and unregisters the device from the cloud
 * user. Configuration failure cancels the pending remote wait and fails the callback.
 */
package com.galdarix.uhome.usdk.bind;

import android.text.TextUtils;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.uhome.config.param.ConfigFacade;
import com.galdarix.uhome.control.cloud.api.CloudManager;
import com.galdarix.uhome.trace.api.TraceNode;
import com.galdarix.uhome.trace.api.TraceService;
import com.galdarix.uhome.usdk.api.uSDKDevice;
import com.galdarix.uhome.usdk.api.uSDKDeviceManager;
import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.api.ICallback;
import com.galdarix.uhome.usdk.base.api.ProgressCallback;
import com.galdarix.uhome.usdk.base.api.uSDKError;
import com.galdarix.uhome.usdk.base.service.SdkConfig;
import com.galdarix.uhome.usdk.base.util.BluetoothUtils;
import com.galdarix.uhome.usdk.config.DeviceFinder;
import com.galdarix.uhome.search.model.ConfigurableDeviceInfo;

public class BleConfigBind extends BindTask {

    /**
     * Assigned in doBind. bindDevice, startTrace and finishTrace dereference it, so they require
     * doBind to have run first.
     */
    private ConfigurableDeviceInfo device;
    /**
     * Keeps the BLEBindInfo type so the BLE getters (ssid, bssid, password, device) are reachable.
     */
    private BLEBindInfo bindInfo2;

    protected BleConfigBind(BLEBindInfo bindInfo) {
        super(bindInfo);
        this.bindInfo2 = bindInfo;
    }

    @Override
    protected void doBind(IBindCallback<uSDKDevice> callback) {
        device = bindInfo2.getConfigurableDevice();
        // The extra id stays null until configuration succeeds and calls setExtraId.
        setIds(device.getDevId(), null);
        bindDevice(callback);
    }

    @Override
    protected uSDKError checkPrecondition() {

        // Checks run in order and the first failure is returned. Bluetooth and token are checked
        // before the bind info is null-checked.
        if (!BluetoothUtils.isBluetoothEnabled()) {
            uSDKLogger.e("CFG&BD", "BD-INF", "bluetooth not Enabled or not support ble");
            uSDKError error = ErrorConst.ERR_USDK_BLE_NOT_OPEN.toError();
            error.setFailureReason("bluetooth not Enabled or not support ble");
            return error;
        }

        // The token is required because bindDevice passes it to startBleConfig.
        if (TextUtils.isEmpty(SdkConfig.getInstance().getToken())) {
            uSDKError err = ErrorConst.ERR_USDK_CALL_CONNECT_TO_GATEWAY_INTERFACE_FIRST.toError();
            return err;
        }

        if (bindInfo2 == null) {
            uSDKLogger.e("CFG&BD", "BD-INF", "bindInfo is null");
            uSDKError error = ErrorConst.ERR_USDK_INVALID_PARAM.toError();
            error.setFailureReason("bindInfo=null");
            return error;
        }

        if (bindInfo2.getConfigurableDevice() == null) {
            uSDKLogger.e("CFG&BD", "BD-INF", "ConfigurableDevice is null!");
            uSDKError error = ErrorConst.ERR_USDK_INVALID_PARAM.toError();
            error.setFailureReason("ConfigurableDevice is null!");
            return error;
        }

        // getConfigTypeCode() is a bit mask. The BLE bit must be set; other bits may be set as well.
        if ((ConfigurableDeviceInfo.FLAG_FIRST & bindInfo2.getConfigurableDevice().getConfigTypeCode()) == 0) {
            uSDKLogger.e("CFG&BD", "BD-INF", "ConfigurableDevice is not BLE device!");
            uSDKError error = ErrorConst.ERR_USDK_INVALID_PARAM.toError();
            error.setFailureReason("ConfigurableDevice is not BLE device!");
            return error;
        }

        String ssid = bindInfo2.getSsid();

        // SSID must be 1 to 32 characters. For example, an empty SSID and a 33-character SSID both
        // fail with ERR_USDK_INVALID_PARAM.
        if (TextUtils.isEmpty(ssid) || ssid.length() > 32) {
            uSDKLogger.e("CFG&BD", "BD-INF", "illegal parameter ssid : " + ssid);
            uSDKError error = ErrorConst.ERR_USDK_INVALID_PARAM.toError();
            error.setFailureReason("ssid=" + ssid);
            return error;
        }

        String password = bindInfo2.getPassword();

        // An empty or null password skips the length check. Otherwise it must be 8 to 64
        // characters, so a 7-character password fails with ERR_USDK_PASSWORD_LENGTH_INVALID.
        if (!TextUtils.isEmpty(password)) {
            if (password.length() > 64 || password.length() < 8) {
                uSDKLogger.e("CFG&BD", "BD-INF", "illegal parameter password length : " + password.length());
                uSDKError error = ErrorConst.ERR_USDK_PASSWORD_LENGTH_INVALID.toError();
                error.setFailureReason("password=" + password);
                return error;
            }
        }

        // 超时时间的边界检查
        if (bindInfo2.getTimeout() < 30 || bindInfo2.getTimeout() > 180) {
            uSDKLogger.e("CFG&BD", "BD-INF", "illegal parameter timeout :" + bindInfo2.getTimeout());
            uSDKError error = ErrorConst.ERR_USDK_INVALID_PARAM.toError();
            error.setFailureReason("timeout=" + bindInfo2.getTimeout());
            return error;
        }

        // The inherited precondition runs only after every BLE check has passed.
        return super.checkPrecondition();
    }

    @Override
    public void bindDevice(IBindCallback<uSDKDevice> callback) {

        TraceNode trace = startTrace();

        // Progress, the lookup result and configuration failure all go through this single
        // wrapper.
        CallbackWrapper wrapper = new CallbackWrapper<>(callback);

        // The remaining time is passed in whole seconds with integer division. For example, 60500
        // ms left before the deadline becomes 60.
        ConfigFacade.getInstance().startBleConfig(
                device.getBleDevId(),
                getDevId(),
                bindInfo2.getSsid(), bindInfo2.getBssid(), bindInfo2.getPassword(), SdkConfig.getInstance().getToken(),
                (int) ((getDeadline() - System.currentTimeMillis()) / 1000), getTraceNode(),
                new ProgressCallback() {

                    @Override
                    public void onProgress(Object progress) {
                        // The status arrives as an Integer. When toBindProgress returns null, no
                        // progress is posted for it.
                        Integer status = (Integer) progress;

                        // The bind step starts the remote device lookup, and the same status is
                        // still offered as progress below.
                        if (toBindProgress(status) == BindProgress.BIND_DEVICE) {
                            notifyBindResult(wrapper);
                        }

                        BindProgress bindProgress = toBindProgress(status);
                        if (bindProgress != null) {
                            postProgress(wrapper, bindProgress);
                        }
                    }

                    @Override
                    public void onSuccess(Object result) {
                        // Setup success does not complete the bind. It only records the extra id;
                        // the result comes from the lookup started at the bind step.
                        String extraId = (String) result;
                        finishTrace(0, trace);

                        setExtraId(extraId);

                        CloudManager cloudMgr = uSDKDeviceManager.getSingleInstance().getCloudUser();
                        if (cloudMgr != null) {
                            cloudMgr.unregisterDevice(getDevId());
                        }
                    }

                    @Override
                    public void onFailure(uSDKError error) {
                        finishTrace(error.getCode(), trace);
                        // Stops a remote lookup that the bind-step progress may have started, then
                        // fails through the wrapper.
                        DeviceFinder.getInstance().cancelRemoteWait(getDevId());
                        wrapper.onFailure(error);
                    }
                });

    }

    /**
     * The config trace is a child of the bind node that initTrace created.
     */
    private TraceNode startTrace() {
        return TraceService.getSingleInstance().startBleConfigTrace(device.getDevId(), getTraceNode());
    }

    private void finishTrace(int errorCode, TraceNode node) {
        TraceService.getSingleInstance().finishBleConfigTrace(errorCode, device.getDevId(), node);
    }

    private void notifyBindResult(ICallback<uSDKDevice> callback) {
        // The lookup gets the milliseconds left until the bind deadline, for example 45000 when 45
        // s remain, and relays either outcome unchanged.
        DeviceFinder.getInstance().findDeviceRemote(getDevId(), getDeadline() - System.currentTimeMillis(), true, new ICallback<uSDKDevice>() {
            @Override
            public void onSuccess(uSDKDevice device) {
                callback.onSuccess(device);
            }

            @Override
            public void onFailure(uSDKError error) {
                callback.onFailure(error);
            }
        });
    }

    @Override
    protected void reportErrorCode(int errorCode) {
        // Reports against the bind node from initTrace, not the config node from startTrace.
        TraceService.getSingleInstance().reportBleBindResult(errorCode, getDevId(), getTraceNode());
    }

    @Override
    protected void initTrace() {
        // A null bind info yields an empty node. A null configurable device falls back to
        // getDevId() for the id.
        TraceNode node;
        if (bindInfo2 == null) {
            node = TraceService.getSingleInstance().createEmptyBleBindNode(null);
        } else {
            ConfigurableDeviceInfo device = bindInfo2.getConfigurableDevice();
            String devId = (null == device) ? getDevId() : device.getDevId();
            node = TraceService.getSingleInstance().createBleBindNode(devId,
                    bindInfo2.getSsid(), bindInfo2.getPassword(), bindInfo2.getBssid(), bindInfo2.getTimeout(), bindInfo2.getAppCsNode());
        }
        setTraceNode(node);
    }
}
