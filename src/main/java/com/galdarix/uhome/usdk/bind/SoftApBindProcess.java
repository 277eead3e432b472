/*
 * Runs a SoftAP bind: the phone is joined to the device's own access point, asks the device for
 * its config info, sends it the router and gateway settings, then finds the device again and binds
 * it. The public doBind opens a SoftApConfigActuator session and hands the blocking work to a
 * background task. That task runs retryGetConfigInfo, checks the uplus ids, and calls legacyBind
 * or oldBind, which both lead to sendConfigAndBind. From there the device is found remotely or
 * locally, and locally found devices are bound through attachDevice. The fields configSession,
 * deviceConfig and traceNode3 are shared by every stage, and the session's timer bounds every
 * retry loop.
 */
package com.galdarix.uhome.usdk.bind;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.task.BackgroundTask;
import com.galdarix.library.common.task.LinearActuator;
import com.galdarix.library.common.task.MainThreadExecutor;
import com.galdarix.library.common.util.CollectionUtil;
import com.galdarix.library.common.util.NetworkUtils;
import com.galdarix.uhome.config.param.ConfigFacade;
import com.galdarix.uhome.config.param.DeviceConfigInfo;
import com.galdarix.uhome.trace.api.BindTraceHelper;
import com.galdarix.uhome.trace.api.TraceNode;
import com.galdarix.uhome.usdk.base.api.CallbackResult;
import com.galdarix.uhome.usdk.api.uSDKDevice;
import com.galdarix.uhome.usdk.api.uSDKDeviceManager;
import com.galdarix.uhome.usdk.api.uSDKErrorConst;
import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.api.ICallback;
import com.galdarix.uhome.usdk.base.api.uSDKError;
import com.galdarix.uhome.usdk.base.service.SdkConfig;
import com.galdarix.uhome.usdk.base.util.CallbackUtils;
import com.galdarix.uhome.usdk.config.DeviceFinder;
import com.galdarix.uhome.usdk.config.SoftApConfigActuator;
import com.galdarix.uhome.usdk.timing.TimeoutChecker;

import java.util.List;

/**
 * SoftAP flavour of BindTask2. Depending on primaryBind, it changes which checks run, how the IoT
 * access point is detected and how the bound device is finished off.
 */
public class SoftApBindProcess extends BindTask2 {

    /**
     * True from the constructor. When false, the token and iotDevBssid are not required, the
     * timeout limit drops from 180 to 120, the IoT AP is detected by SSID prefix instead of BSSID,
     * progress posts are skipped, and a locally found device is reported without attachDevice.
     */
    private boolean primaryBind;

    /**
     * Filled in by the background doBind from the retryGetConfigInfo result. sendConfigAndBind
     * then adds the caller's network settings to it and sends it, so it must be set before
     * legacyBind or oldBind runs.
     */
    private DeviceConfigInfo deviceConfig;

    /**
     * Replaced at each stage so the trace nodes form a chain: the get-config node is passed into
     * traceSendConfigInfo, and the latest node also goes to ConfigFacade and DeviceBinder.
     */
    private TraceNode traceNode3;

    private SoftApBindInfo bindInfo7;
    /**
     * Created for each doBind call. It guards against a second concurrent attempt, and its timer
     * and pending error decide what the retry loops and finders see as the remaining time and the
     * final failure reason.
     */
    private SoftApConfigActuator configSession;

    /** device security version that takes the cloud bind path */
    private static final int SECURITY_VERSION_TWO = 2;

    public SoftApBindProcess(SoftApBindInfo bindInfo){
        super(bindInfo);
        this.bindInfo7 = bindInfo;
        this.primaryBind = true;
    }

    /**
     * A bind counts as running while a session exists and hasCallback returns true;
     * createConfigSession rejects a new attempt in that state.
     */
    private boolean isConfigRunning() {
        return configSession != null && configSession.hasCallback();
    }

    /**
     * Primary binds match the exact BSSID the caller gave for the device. Other binds only check
     * that the current SSID starts with "U-", and a null network value counts as not connected.
     */
    private boolean isConnectedToIotAp() {

        if (!primaryBind) {

            String currentSSID = NetworkUtils.getWifiSsid(SdkConfig.getInstance().getContext());
            uSDKLogger.d("CFG&BD", "BD-INF", "currentSSID<%s>, iotDevSsid<%s>", currentSSID, bindInfo7.getSsid());
            if (currentSSID == null) {
                return false;
            }
            // Both forms are accepted so that the SSID matches whether or not it is reported
            // wrapped in double quotes.
            return currentSSID.startsWith("U-") || currentSSID.startsWith("\"U-");
        }
        String currentBSSID = NetworkUtils.getBssid(SdkConfig.getInstance().getContext());
        uSDKLogger.d("CFG&BD", "BD-INF", "currentBSSID<%s>, iotDevBssid<%s>", currentBSSID, bindInfo7.getIotDevBssid());
        if (currentBSSID == null) {
            return false;
        }
        // The comparison is exact and case sensitive, so "aabbccddeeff" does not match
        // "AABBCCDDEEFF".
        return currentBSSID.equals(bindInfo7.getIotDevBssid());
    }

    /**
     * Must be called before checkPrecondition and doBind, because both read the flag to pick
     * limits and paths.
     */
    public void setPrimaryBind(boolean primaryBind) {
        this.primaryBind = primaryBind;
    }

    /**
     * The token check, a null bindInfo7 and a bad password each return at once. Port, SSID,
     * timeout, BSSID and iotDevBssid problems are collected so that one error lists every bad
     * field. The base class checks run only when every local check passes.
     */
    @Override
    public uSDKError checkPrecondition(){

        uSDKError error = ErrorConst.RET_USDK_OK.toError();

        if (primaryBind) {
            boolean isTokenEmpty = TextUtils.isEmpty(SdkConfig.getInstance().getToken());
            if (isTokenEmpty){
                uSDKLogger.e("CFG&BD", "BD-INF", "token is null");
                return ErrorConst.ERR_USDK_CALL_CONNECT_TO_GATEWAY_INTERFACE_FIRST.toError();
            }
        }

        if(bindInfo7 == null){
            uSDKLogger.e("CFG&BD", "BD-INF", "illegal parameter uSDKSoftApConfigInfo is null");
            error = ErrorConst.ERR_USDK_INVALID_PARAM.toError();
            error.setFailureReason("bindInfo=null");
            return error;
        }

        String password = bindInfo7.getPassword();
        // An empty password is allowed. A non-empty one must be 8 to 64 characters, so a
        // 7-character password fails here.
        if(!TextUtils.isEmpty(password) && (password.length() > 64 || password.length() < 8)){
            uSDKLogger.e("CFG&BD", "BD-INF", "illegal parameter password length : " + password.length());
            error = ErrorConst.ERR_USDK_PASSWORD_LENGTH_INVALID.toError();
            error.setFailureReason("password=" + password);
            return error;
        }

        // Each failing field appends ",name=value" here, and the INVALID_PARAM check below joins
        // them into a single failure reason.
        StringBuilder errorReason = new StringBuilder();

        int port = bindInfo7.getMainGatewayPort();
        if(port < 0){
            uSDKLogger.e("CFG&BD", "BD-INF", "illegal parameter port : " + port);
            error = ErrorConst.ERR_USDK_INVALID_PARAM.toError();
            errorReason.append(",").append("port=").append(port);
        }

        String ssid = bindInfo7.getSsid();
        if(TextUtils.isEmpty(ssid) || ssid.length() > 32){
            uSDKLogger.e("CFG&BD", "BD-INF", "illegal parameter ssid : " + ssid);
            error = ErrorConst.ERR_USDK_INVALID_PARAM.toError();
            errorReason.append(",").append("ssid=").append(ssid);
        }

        // The accepted range is 30 to 180 seconds for a primary bind and 30 to 120 otherwise. For
        // example, 150 passes a primary bind but fails a secondary one.
        int maxTimeout = primaryBind ? 180 : 120;
        if (bindInfo7.getTimeout() < 30 || bindInfo7.getTimeout() > maxTimeout) {
            uSDKLogger.e("CFG&BD", "BD-INF", "illegal parameter timeout :" + bindInfo7.getTimeout());
            error = ErrorConst.ERR_USDK_INVALID_PARAM.toError();
            errorReason.append(",").append("timeout=").append(bindInfo7.getTimeout());
        }

        String bssid = bindInfo7.getBssid();
        // The BSSID is optional, but a given value must be exactly 12 characters; a 17-character
        // value is rejected.
        if (!TextUtils.isEmpty(bssid) && bssid.length() != 12) {
            error = ErrorConst.ERR_USDK_INVALID_PARAM.toError();
            errorReason.append(", bssid=").append(bssid);
        }
        if (primaryBind) {
            String iotDevBssid = bindInfo7.getIotDevBssid();
            if (TextUtils.isEmpty(iotDevBssid) || iotDevBssid.length() != 12) {
                error = ErrorConst.ERR_USDK_INVALID_PARAM.toError();
                errorReason.append(", iotDevBssid=").append(iotDevBssid);
            }
        }

        // Every failing field sets error to INVALID_PARAM, so this one test covers all of them.
        // replaceFirst drops the first comma, turning ",port=-1,ssid=" into "port=-1,ssid=".
        if(error.matches(ErrorConst.ERR_USDK_INVALID_PARAM)){
            error.setFailureReason(errorReason.toString().replaceFirst(",", ""));
            return error;
        }
        return super.checkPrecondition();
    }

    /**
     * create the SoftApConfigActuator unless a config is already running
     */
    private CallbackResult<SoftApConfigActuator> createConfigSession(IBindCallback<uSDKDevice> callback) {
        // Returns ERR_USDK_DEVICE_CONFIG_IN_PROGRESS without touching configSession if a session
        // is still running. Otherwise it stores a new session in the field and returns it with an
        // OK error.
        CallbackResult<SoftApConfigActuator> callbackResult = new CallbackResult<>();
        if (isConfigRunning()) {
            callbackResult.setError(ErrorConst.ERR_USDK_DEVICE_CONFIG_IN_PROGRESS.toError());
            return callbackResult;
        }

        // The lambda is how the session's final outcome reaches the caller: the actuator reports a
        // device and an error, and notifyCallback turns that into onSuccess or onFailure.
        configSession = new SoftApConfigActuator((devId, error) ->
                notifyCallback(callback, devId, error), this.bindInfo7.getSsid(),
            this.bindInfo7.getTimeout(), bindInfo7.isTimerValidInBackground());

        callbackResult.setResult(configSession);
        callbackResult.setError(ErrorConst.RET_USDK_OK.toError());

        return callbackResult;
    }

    /**
     * notify callback
     */
    private static void notifyCallback(IBindCallback callback, uSDKDevice devId, uSDKError error) {
        // Only an error whose code equals RET_USDK_OK counts as success; any other code goes to
        // onFailure with the error itself.
        if (uSDKErrorConst.RET_USDK_OK.getErrorId() == error.getCode()) {
            callback.onSuccess(devId);
        } else {
            callback.onFailure(error);
        }
    }

    /**
     * Runs on the background task and blocks in the retry loops. Failures are handed to the
     * actuator, which reports them through the lambda set in createConfigSession.
     */
    private void doBind(SoftApConfigActuator configActuator, IBindCallback<uSDKDevice> callback) {

        if (primaryBind) {
            postProgress(callback, BindProgress.CONNECT_DEVICE);
        }

        // Set initial reason for timeout
        configActuator.setPendingError(
            uSDKErrorConst.ERR_USDK_TIMEOUT_WITHOUT_GETCONFIGINFO_ACK.toError());

        // get config info from device
        traceNode3 = BindTraceHelper.getInstance().traceGetConfigInfo(getTraceNode());

        // Blocks until config info arrives, the session timer fires, or the phone leaves the IoT
        // AP.
        com.galdarix.uhome.usdk.base.api.CallbackResult<DeviceConfigInfo> getConfigRet
            = retryGetConfigInfo(configActuator);
        // Ends the session with the error from the get-config loop, after recording that error
        // code in the trace.
        if (!getConfigRet.getError().matches(ErrorConst.RET_USDK_OK)) {
            configActuator.onFailure(getConfigRet.getError());
            BindTraceHelper.getInstance().traceGetConfigInfoResult(getConfigRet.getError().getCode(), getDevId(), null, null, traceNode3);
            return;
        }

        this.deviceConfig = getConfigRet.getResult();

        Integer scm = (Integer) getConfigRet.getExtra("scm");

        // The device mode is traced only for primary binds; otherwise null is passed.
        BindTraceHelper.getInstance().traceGetConfigInfoResult(0, this.deviceConfig.getDevId(),
            this.primaryBind ? String.valueOf(this.deviceConfig.getMode()) : null,
            scm, traceNode3);

        // Only checked when the caller gave uplus ids: the device is rejected unless its scanned
        // id matches one of them.
        if (!CollectionUtil.isNullOrEmpty(bindInfo7.getUplusIds()) && !isUplusIdMatched(bindInfo7.getUplusIds(), deviceConfig.getUplusId())) {
            configActuator.onFailure(uSDKErrorConst.ERR_USDK_DEVICE_UPLUSID_NOT_MATCH.toError());
            return;
        }

        // This must run before sendConfigAndBind, which reads the device id through getDevId()
        // for the session, the traces and the device search.
        setIds(deviceConfig.getDevId(), deviceConfig.getUplusId());

        // bind callback
        IBindCallback bindCallback = new IBindCallback() {
            // Wraps the caller's callback. A found device and any failure go to the actuator, so
            // the session decides the final outcome, while progress and network-switch notices
            // pass straight to the caller.
            @Override
            public void onSuccess(Object obj) {
                handleDevice((uSDKDevice) obj);
            }

            @Override
            public void switchNetworkNotify() {
                callback.switchNetworkNotify();
            }

            @Override
            public void notifyProgress(BindProgress progress, String type, String ssid) {
                callback.notifyProgress(progress, type, ssid);
            }

            public void handleDevice(uSDKDevice devId) {
                configActuator.onDeviceFound(devId);
            }

            @Override
            public void onFailure(uSDKError error) {
                configActuator.onFailure(error);
            }
        };

        // Primary binds whose mode equals SECURITY_VERSION_TWO take the cloud path and skip the
        // actuator's SSID check. Every other case, including all non-primary binds, takes the
        // local path.
        if (this.primaryBind) {
            if (deviceConfig.getMode() == SECURITY_VERSION_TWO) {
                // means security version two device
                configActuator.setSkipSsidCheck(true);
                legacyBind(bindCallback);
            } else {
                oldBind(bindCallback);
            }
        } else {
            oldBind(bindCallback);
        }
    }

    /**
     * The session is created on the calling thread before the task starts, so an immediate second
     * call already sees it running and is refused.
     */
    @Override
    public void doBind(IBindCallback<uSDKDevice> callback) {

        CallbackResult<SoftApConfigActuator> result = createConfigSession(callback);
        if (!result.getError().matches(ErrorConst.RET_USDK_OK)) {
            notifyError(callback, result.getError());
            return;
        }
        SoftApConfigActuator sessionLocal = result.getResult();
        // The work runs on a background task because the retry loops sleep and wait up to 15
        // seconds per attempt.
        new BackgroundTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                doBind(sessionLocal, callback);
                return null;
            }
        }.execute();
    }

    /**
     * Comparison ignores case and skips null entries, so the list ["abc"] matches a scanned "ABC".
     */
    private boolean isUplusIdMatched(List<String> uplusIds, String scannedUplusId) {
        if (!CollectionUtil.isNullOrEmpty(uplusIds)) {
            for (String uplusId : uplusIds) {
                if (uplusId != null && uplusId.equalsIgnoreCase(scannedUplusId)) {
                    return true;
                }
            }
            return false;
        }
        // no uplusId given, any device is accepted
        uSDKLogger.d("CFG&BD", "SFAP", "uplusID not set to config");
        return true;
    }

    /**
     * Each pass checks the session timer, sends the config once and waits up to 15 000 ms. On
     * failure it records the error, sleeps a second and retries while still on the IoT AP. Leaving
     * the AP ends the loop with OK or ERR_USDK_CURRENT_SSID_IS_NOT_IOT, and a fired timer ends it
     * with ERR_USDK_TIMEOUT.
     */
    private com.galdarix.uhome.usdk.base.api.CallbackResult<Integer> retryConfigDevice(
            DeviceConfigInfo info, boolean forceUseMobileNetwork,
            SoftApConfigActuator configActuator) {
        final com.galdarix.uhome.usdk.base.api.CallbackResult<Integer> uCallbackResult =
            new com.galdarix.uhome.usdk.base.api.CallbackResult<>();

        ErrorConst errorConst;
        // retry sending config info until success, timeout or leaving the IoT AP
        while (true) {

            if (configActuator.isTimeoutFired()) {
                errorConst = ErrorConst.ERR_USDK_TIMEOUT;
                break;
            }

            // 需要判断一下超时时间
            LinearActuator<ErrorConst> sessionLocal = new LinearActuator<>();

            // ERR_USDK_TIMEOUT is passed as the value for an attempt that gets no answer within 15
            // 000 ms.
            errorConst = sessionLocal.runWithTimeout(
                () -> sendSoftApConfig(info, forceUseMobileNetwork, uCallbackResult, sessionLocal),
                ErrorConst.ERR_USDK_TIMEOUT, 15 * 1000);

            uSDKLogger.d("CFG&BD", "SFAP", "sync configDeviceBySoftAp result= %s", errorConst);

            // 成功则退出循环
            if (errorConst == ErrorConst.RET_USDK_OK) {
                break;
            }

            // The latest attempt's error becomes the pending error, so if the timer fires now the
            // session reports it instead of the generic no-ack error set in sendConfigAndBind.
            configActuator.setPendingError(errorConst.toError());

            try {
                // 每隔1秒检测一次ssid
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                uSDKLogger.d("CFG&BD", "SFAP", "retrySoftApConfig sleep Interrupted");
                // Restores the interrupt status that catching the exception cleared.
                Thread.currentThread().interrupt();
            }

            // Still on the device's AP means another send is possible, so the loop tries again.
            if (isConnectedToIotAp()) {
                continue;
            }
            if (errorConst.getErrorId() == -954) {
                // -954 after leaving the IoT AP is treated as sent
                configActuator.markAckReceived();
                errorConst = ErrorConst.RET_USDK_OK;
            } else {
                // 当SSID不为物联设备的SSID时，需要退出循环将错误返回给APP
                errorConst = ErrorConst.ERR_USDK_CURRENT_SSID_IS_NOT_IOT;
            }
            break;
        }
        // The scm result value is set only by the success callback in sendSoftApConfig; the error
        // always reflects how the loop ended.
        uCallbackResult.setError(errorConst.toError());
        return uCallbackResult;
    }

    private void sendSoftApConfig(
            DeviceConfigInfo info, boolean forceUseMobileNetwork,
            com.galdarix.uhome.usdk.base.api.CallbackResult<Integer> uCallbackResult,
            LinearActuator<ErrorConst> sessionLocal) {

        // Each callback completes the waiting LinearActuator exactly as it arrives, so the first
        // answer ends that attempt's wait.
        ConfigFacade.getInstance().sendConfigInfo(info, forceUseMobileNetwork, false, traceNode3, new ICallback<Integer>() {

            @Override
            public void onSuccess(Integer scm) {
                uCallbackResult.setResult(scm);
                sessionLocal.setResult(ErrorConst.RET_USDK_OK);
            }

            @Override
            public void onFailure(uSDKError error) {
                // The failure is turned into an ErrorConst by its code so that retryConfigDevice
                // can compare errors and check getErrorId.
                ErrorConst constError = ErrorConst.getErrorConstById(error.getCode());
                sessionLocal.setResult(constError);
            }
        });
    }

    /**
     * retry getting the device config info until success, timeout or leaving the IoT AP
     */
    private com.galdarix.uhome.usdk.base.api.CallbackResult<DeviceConfigInfo> retryGetConfigInfo(
        SoftApConfigActuator configActuator) {

        com.galdarix.uhome.usdk.base.api.CallbackResult<DeviceConfigInfo> getConfigInfoResult
            = new com.galdarix.uhome.usdk.base.api.CallbackResult<>();

        // Starts as ERR_USDK_TIMEOUT, so a timer that has already fired before the first pass
        // returns a timeout without any query.
        getConfigInfoResult.setError(ErrorConst.ERR_USDK_TIMEOUT.toError());

        // Each pass checks the timer, queries once for up to 5000 ms, records the failure as the
        // pending error, sleeps a second, and stops if the phone has left the IoT AP.
        do {
            if (configActuator.isTimeoutFired()) {
                break;
            }

            getConfigInfoResult = fetchConfigInfo();

            if (getConfigInfoResult.getError().matches(ErrorConst.RET_USDK_OK)) {
                break;
            }

            configActuator.setPendingError(getConfigInfoResult.getError());

            try {
                // 每隔1秒检测一次ssid
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                uSDKLogger.d("CFG&BD", "SFAP", "retryGetConfigInfo sleep Interrupted");
                Thread.currentThread().interrupt();
            }

            // Unlike retryConfigDevice, no error code is turned into success when the AP is lost
            // here.
            if (!isConnectedToIotAp()) {
                // 如果SSID不等于iot设备SSID，直接退出
                getConfigInfoResult.setError(ErrorConst.ERR_USDK_CURRENT_SSID_IS_NOT_IOT.toError());
                break;
            }
        } while (true);
        // A success that arrives on the same pass as the session timeout is reported as a timeout,
        // because the session has already expired.
        if (getConfigInfoResult.getError().matches(ErrorConst.RET_USDK_OK)
                && configActuator.isTimeoutFired()) {
            getConfigInfoResult.setError(ErrorConst.ERR_USDK_TIMEOUT.toError());
        }
        uSDKLogger.d("CFG&BD", "BD-INF", "retry get config info end result="
                + getConfigInfoResult.getError());
        return getConfigInfoResult;
    }

    /**
     * call ConfigFacade.queryDeviceList once,
     * waiting at most 5000 milliseconds for the result
     */
    private com.galdarix.uhome.usdk.base.api.CallbackResult<DeviceConfigInfo> fetchConfigInfo() {
        final LinearActuator<com.galdarix.uhome.usdk.base.api.CallbackResult<DeviceConfigInfo>>
                sessionLocal = new LinearActuator<>();
        // Shared default: the value returned when no answer arrives in time, and the object whose
        // error the failure callback overwrites before completing the wait.
        final com.galdarix.uhome.usdk.base.api.CallbackResult<DeviceConfigInfo> initResult =
            new com.galdarix.uhome.usdk.base.api.CallbackResult<>();
        initResult.setError(ErrorConst.ERR_USDK_TIMEOUT.toError());

        return sessionLocal.runWithTimeout(
            () -> getConfigInfoAsync(sessionLocal, initResult),
                initResult, 5000);
    }

    private void getConfigInfoAsync(LinearActuator<com.galdarix.uhome.usdk.base.api.CallbackResult<DeviceConfigInfo>> sessionLocal,
        com.galdarix.uhome.usdk.base.api.CallbackResult<DeviceConfigInfo> initResult) {

        // A success passes the facade's own CallbackResult through unchanged, so its error field,
        // not this callback, decides success in retryGetConfigInfo.
        ConfigFacade.getInstance().queryDeviceList(false, traceNode3, new ICallback<com.galdarix.uhome.usdk.base.api.CallbackResult<DeviceConfigInfo>>() {

            @Override
            public void onSuccess(com.galdarix.uhome.usdk.base.api.CallbackResult<DeviceConfigInfo> result) {
                sessionLocal.setResult(result);
            }

            @Override
            public void onFailure(uSDKError error) {
                initResult.setError(error);
                sessionLocal.setResult(initResult);
            }
        });
    }

    /**
     * Cloud path: the device gets the SDK token, the config is sent over mobile data, and the
     * device is then found remotely.
     */
    @Override
    protected void legacyBind(IBindCallback<uSDKDevice> callback) {
        sendConfigAndBind(true, callback);
    }

    /**
     * Local path: the config is sent as requested, the caller is told to switch networks, and the
     * device is then found on the local network.
     */
    @Override
    protected void oldBind(IBindCallback<uSDKDevice> callback) {

        sendConfigAndBind(false, callback);
    }

    /**
     * Fills in deviceConfig, sends it with retries, leaves the device's AP, then finds the device
     * remotely or locally. On the cloud path, callback is the wrapper built in the background
     * doBind.
     */
    private void sendConfigAndBind(boolean configInCloud, IBindCallback<uSDKDevice> callback) {

        // The caller's SSID, BSSID and password are stored in the gatewayAddress,
        // backupGatewayDomain and backupGatewayAddress fields of deviceConfig, which is the object
        // sent to the device.
        deviceConfig.setGatewayAddress(bindInfo7.getSsid());
        deviceConfig.setBackupGatewayDomain(bindInfo7.getBssid());
        deviceConfig.setBackupGatewayAddress(bindInfo7.getPassword());
        deviceConfig.setMainGatewayDomain(bindInfo7.getMainGatewayDomain());
        deviceConfig.setMainGatewayPort(bindInfo7.getMainGatewayPort());
        deviceConfig.setCountry(bindInfo7.getCountry());

        // reset state
        configSession.setDeviceId(getDevId());
        // From now on, a timeout without a successful send is reported as
        // ERR_USDK_TIMEOUT_WITHOUT_SOFTAPCONFIG_ACK.
        configSession
            .setPendingError(uSDKErrorConst.ERR_USDK_TIMEOUT_WITHOUT_SOFTAPCONFIG_ACK.toError());

        // Mobile data is used when the caller set isSecurity, and always on the cloud path, which
        // also adds the token to the config.
        boolean forceUseMobileNetwork = bindInfo7.isSecurity();

        if (configInCloud) {
            deviceConfig.setToken(SdkConfig.getInstance().getToken());
            forceUseMobileNetwork = true;
        }

        if(primaryBind)
            postProgress(callback, BindProgress.SEND_CONFIG_INFO);

        // send config info to device
        traceNode3 = BindTraceHelper.getInstance().traceSendConfigInfo(getDevId(), forceUseMobileNetwork, traceNode3);
        com.galdarix.uhome.usdk.base.api.CallbackResult<Integer> retryConfigRet
            = retryConfigDevice(deviceConfig, forceUseMobileNetwork, configSession);

        // Any send failure ends the bind through the callback after the error is traced.
        if (retryConfigRet.getErrorConst() != ErrorConst.RET_USDK_OK) {
            BindTraceHelper.getInstance().traceSendConfigInfoResult(retryConfigRet.getError().getCode(), getDevId(), (Integer) null, traceNode3);
            CallbackUtils.failureCallback(callback, retryConfigRet.getError());
            return;
        }

        // SendConfigInfo success , Disconnect soft ap Wi-Fi
        BindTraceHelper.getInstance().traceSendConfigInfoResult(0, getDevId(), retryConfigRet.getResult(), traceNode3);

        // Marked only after a confirmed send, before the Wi-Fi is changed.
        configSession.markConfigSent();

        // If the phone is still on the device's AP after a successful send, the Wi-Fi is
        // disconnected and reconnected so it can leave that AP.
        if (isConnectedToIotAp()) {
            uSDKLogger.d("send soft ap config info success, so disconnect with iot ssid");

            WifiManager wifiManager = (WifiManager) SdkConfig.getInstance().getContext()
                    .getApplicationContext().getSystemService(Context.WIFI_SERVICE);

            if (wifiManager != null) {
                wifiManager.disconnect();
                wifiManager.reconnect();
            }
        }

        // Only the local path asks the caller, on the main thread, to switch networks; the cloud
        // path does not notify.
        if (!configInCloud) {
            MainThreadExecutor.getInstance().runOnMainThread(callback::switchNetworkNotify);
        }

        // use for service to check timeout
        TimeoutChecker timeouter = this::isConfigTimedOut;

        if(configInCloud) {
            postProgress(callback, BindProgress.BIND_DEVICE);
            // The remote search gets the time left on the session, and its result goes straight to
            // callback.
            DeviceFinder.getInstance().findDeviceRemote(getDevId(),
                    configSession.getRemainingMillis(), true, new ICallback<uSDKDevice>() {
                        @Override
                        public void onSuccess(uSDKDevice data) {
                            handleDevice(data);
                        }

                        public void handleDevice(uSDKDevice devId) {
                            callback.onSuccess(devId);
                        }

                        @Override
                        public void onFailure(uSDKError error) {
                            callback.onFailure(error);
                        }
                    });
        } else {
            // A non-primary bind ends as soon as the device is found. A primary bind first posts
            // BIND_DEVICE and then binds the device through attachDevice.
            DeviceFinder.getInstance().findDeviceLocalEase(getDevId(), timeouter, new ICallback<uSDKDevice>() {
                        @Override
                        public void onSuccess(uSDKDevice data) {
                            handleDevice(data);
                        }

                        public void handleDevice(uSDKDevice devId) {
                            if (!SoftApBindProcess.this.primaryBind) {
                                CallbackUtils.successCallback(callback, devId);
                                return;
                            }
                            SoftApBindProcess.this.postProgress(callback, BindProgress.BIND_DEVICE);
                            SoftApBindProcess.this.attachDevice(devId, callback);
                        }

                        @Override
                        public void onFailure(uSDKError error) {
                            callback.onFailure(error);
                        }
                    });
        }
    }

    /**
     * Backs the TimeoutChecker given to the local finder.
     */
    private boolean isConfigTimedOut() {
        return configSession.isTimeoutFired();
    }

    @Override
    protected void attachDevice(uSDKDevice device, ICallback<uSDKDevice> callback) {
        // Binding gets only the time left on the session, and both outcomes are forwarded through
        // CallbackUtils.
        DeviceBinder.getInstance().bindDevice(device, configSession.getRemainingMillis(), traceNode3, new ICallback<uSDKDevice>() {
            @Override
            public void onSuccess(uSDKDevice data) {
                handleDevice(data);
            }

            public void handleDevice(uSDKDevice device) {
                CallbackUtils.successCallback(callback, device);
            }

            @Override
            public void onFailure(uSDKError error) {
                CallbackUtils.failureCallback(callback, error);
            }
        });
    }

    @Override
    protected void reportErrorCode(int result) {
        // Traces security version -1 when the device manager has no device for the current id.
        uSDKDevice device = uSDKDeviceManager.getSingleInstance().getDevice(getDevId());
        int securityVersion = device != null ? device.getSecurityVersion() : -1;
        BindTraceHelper.getInstance().traceBindResult(result, getDevId(), securityVersion, getTraceNode());
    }

    @Override
    protected void initTrace() {
        // Without bind info only a generic start is traced; otherwise every caller-supplied field
        // is recorded on the start node.
        if (bindInfo7 == null) {
            setTraceNode(BindTraceHelper.getInstance().traceBindStart(null));
        } else {
            setTraceNode(BindTraceHelper.getInstance()
                .traceSoftApBindStart(bindInfo7.getSsid(), bindInfo7.getPassword(), bindInfo7.getBssid(), bindInfo7.isSecurity(),
                    bindInfo7.isTimerValidInBackground(), bindInfo7.getUplusIds(), bindInfo7.getTimeout(), bindInfo7.getMainGatewayDomain(),
                        bindInfo7.getMainGatewayPort(), bindInfo7.getCountry(), bindInfo7.getIotDevBssid(), bindInfo7.getAppCsNode()));
        }

    }

}
