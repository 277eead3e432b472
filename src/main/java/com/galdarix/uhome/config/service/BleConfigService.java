/*
 * Keeps the state of a BLE network configuration in shared fields and reports its outcome.
 * startBleConfig and startSimpleConfig build a request and pass it to sendRequest. sendRequest
 * resets the callback, last state, fallback error code and configuring flag, marks the BLE scanner
 * as configuring, and sends the request through RequestSender with a timeout. While the request
 * runs, progress events from BleConfigNotifier update lastState and errorCode and reach the
 * callback's onProgress. onTrueResp maps the final response to an ErrorConst, falling back on the
 * stored code. notifyResult then clears the callback, removes the device from search results and
 * calls onSuccess or onFailure on the main thread.
 */
package com.galdarix.uhome.config.service;

import android.text.TextUtils;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.task.MainThreadExecutor;
import com.galdarix.uhome.ble.hal.callback.BleScanner;
import com.galdarix.uhome.config.json.ConfigProtocol;
import com.galdarix.uhome.config.json.req.BleCfgSetSimpleParamReq;
import com.galdarix.uhome.config.json.req.BleConfigReq;
import com.galdarix.uhome.config.json.resp.BleConfigResp;
import com.galdarix.uhome.config.notify.BleConfigNotifier;
import com.galdarix.uhome.config.param.BleCfgSimpleParam;
import com.galdarix.uhome.search.notify.SearchEventDispatcher;
import com.galdarix.uhome.trace.api.TraceNode;
import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.api.ProgressCallback;
import com.galdarix.uhome.usdk.base.api.TrueResponseCallback;
import com.galdarix.uhome.usdk.base.api.uSDKError;
import com.galdarix.uhome.usdk.base.message.MessageCommunicator;
import com.galdarix.uhome.usdk.base.message.RequestSender;
import com.galdarix.uhome.usdk.base.json.BasicReq;
import com.galdarix.uhome.usdk.base.json.BasicResp;
import com.galdarix.uhome.usdk.base.util.BluetoothUtils;
import com.galdarix.uhome.usdk.base.util.CallbackUtils;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class BleConfigService {

	/**
	 * Callback of the configuration in progress; notifyResult sets it to null, so progress events
	 * arriving after the result are not forwarded.
	 */
	private ProgressCallback<String, Integer> resultCallback;
    /**
     * A progress event reaches onProgress only when its state differs from this value; for
     * example, states 1, 2, 2, 3 produce onProgress(1), onProgress(2) and onProgress(3).
     */
    private AtomicInteger lastState = new AtomicInteger(0);
    /**
     * Fallback error used when the final response carries no recognised error; sendRequest starts
     * it at the uSDK timeout id, and progress events overwrite it.
     */
    private AtomicInteger errorCode = new AtomicInteger(0);
    /**
     * Set by sendRequest; cleared by whichever of onTrueResp and stopIfPending runs first.
     */
    private AtomicBoolean configuring = new AtomicBoolean(false);
    private BleConfigSender sender;

    /**
     * Progress state values passed on to onProgress; only STATE_SENDING gets its own handling in
     * onStateChanged.
     */
    public static final int STATE_STARTED = 1;
    public static final int STATE_CONNECTING = 2;
    public static final int STATE_SENDING = 3;
    public static final int STATE_WAITING = 4;
    public static final int STATE_FINISHED = 5;

    /**
     * Native error numbers that mapErrorCode recognises in the final response.
     */
    private static final int ERR_CONFIG_REJECTED = -932;
    private static final int ERR_CONFIG_FAILED = -933;
    private static final int ERR_CONFIG_ABORTED = -934;
    private static final int ERR_CONFIG_DEVICE_ERROR = -935;
    private static final int ERR_CONFIG_TIMEOUT = -937;
    private static final int ERR_CONFIG_CANCELLED = -940;

    private static class Holder {
        private static BleConfigService instance = new BleConfigService();
    }

    public static BleConfigService getInstance() {
        return Holder.instance;
    }

    private BleConfigService() {
        sender = BleConfigSender.getInstance();
        ConfigProtocol.registerBle();
        // Because the service is a singleton, this listener is registered once, for the life of
        // the process.
        BleConfigNotifier.getInstance().addListener((sn, state, errNo) -> onStateChanged(sn, state, errNo));
    }

    private void onStateChanged(int sn, int state, int errNo) {
        if (lastState.get() != state && resultCallback != null) {
            resultCallback.onProgress(state);
        }
        // Once the sending state is reached, the fallback becomes the bind-timeout id, so a final
        // response with no recognised error reports bind timeout instead of the generic timeout.
        if (state == STATE_SENDING) {
            errorCode.set(ErrorConst.ERR_USDK_BIND_DEVICE_TIMEOUT.getErrorId());
        } else if (state != 0 || errNo != 0) {
            errorCode.set(errNo);
        }
        lastState.set(state);
    }

    public void startSimpleConfig(BleCfgSimpleParam param, int timeout, TraceNode node, ProgressCallback<String, Integer> callback) {
		// A null param fails at once through CallbackUtils, before any shared state is touched or
		// anything is sent.
		if (param == null) {
			CallbackUtils.failureCallback(callback, ErrorConst.ERR_USDK_INVALID_PARAM.toError());
			return;
		}

		BleCfgSetSimpleParamReq req = new BleCfgSetSimpleParamReq();
        req.setNativeSender(sender);
        req.setModule("ble");
        req.setTraceId(node.getTraceId());
		req.setBleDevId(param.getBleDevId());
        req.setDevId(param.getDevId());
        req.setTimeout(timeout);
        // The device id from param also names the device removed from search results when the
        // result is reported.
        sendRequest(req, param.getDevId(), timeout, callback);
    }

    public void startBleConfig(String bleDevId, String devId, String ssid, String bssid, String password, String token, int timeout, TraceNode node, ProgressCallback<String, Integer> callback) {
        BleConfigReq req = new BleConfigReq();
        // Validation exceptions from the setters, such as a null BLE id, an empty or over-long
        // SSID or a password over 64 characters, are caught here. They are reported as
        // ERR_USDK_INVALID_PARAM before any request is sent.
        try {
            req.setBleDevId(bleDevId);
            req.setSsid(ssid);
            req.setBssid(bssid);
            req.setPassword(password);
            req.setToken(token);
            req.setTraceId(node.getTraceId());
            req.setNativeSender(sender);
        } catch (Exception e) {
            // With a null devId, no device is removed from search results.
            notifyResult(ErrorConst.ERR_USDK_INVALID_PARAM.toError(), null, null, callback);
            return;
        }
        sendRequest(req, devId, timeout, callback);
    }

    public void sendRequest(final BasicReq req, final String devId, final int timeout, final ProgressCallback<String, Integer> callback) {
        // The reset runs before sending, so values from an earlier configuration cannot leak in.
        // lastState 0 lets the first non-zero state reach onProgress, and the fallback error
        // starts as the generic timeout id.
        resultCallback = callback;
        lastState.set(0);
        errorCode.set(ErrorConst.ERR_USDK_TIMEOUT.getErrorId());
        configuring.set(true);
        // Only onTrueResp clears this scanner flag; stopIfPending does not.
        BleScanner.getInstance().setConfiguring(true);

        // The reply arrives in two parts: onResp, checked here only for the timeout error, and
        // onTrueResp, which carries the BleConfigResp with the final result.
        RequestSender.getInstance().send(req, timeout, new TrueResponseCallback() {
            // Records that onResp saw a timeout reply; this decides how ERR_CONFIG_TIMEOUT is
            // mapped in mapErrorCode.
            AtomicBoolean timedOut = new AtomicBoolean(false);

            @Override
            public void onTrueResp(BasicResp resp) {
                // Clearing configuring here turns a stop check queued by onResp into a no-op if
                // the check has not run yet.
                configuring.set(false);
                BleScanner.getInstance().setConfiguring(false);
                BleConfigResp bleResp = (BleConfigResp) resp;
                uSDKLogger.d("CFG&BD", "BLE", "ble config .server True errNo is %d", new Object[]{bleResp.getErrNo()});

                ErrorConst result = resolveResult(bleResp, timedOut.get());
                // A timeout while Bluetooth is disabled is reported as ERR_USDK_BLE_IS_POWER_OFF
                // instead of a plain timeout.
                if (result == ErrorConst.ERR_USDK_TIMEOUT && !BluetoothUtils.isBluetoothEnabled()) {
                    result = ErrorConst.ERR_USDK_BLE_IS_POWER_OFF;
                }

                // The response's uplusId is what onSuccess receives.
                notifyResult(result.toError(), devId, bleResp.getUplusId(), callback);
            }

            @Override
            public void onResp(BasicResp resp) {
                // The native stop is queued on the MessageCommunicator handler. It runs only if
                // onTrueResp has not already cleared configuring.
                if (resp.getErrNo() == ErrorConst.ERR_USDK_TIMEOUT.getErrorId()) {
                    timedOut.set(true);
                    scheduleStopCheck();
                }
            }

            // Checks in order: a success errNo wins, then a native error that mapErrorCode
            // recognises, then the code gathered from progress events. For example, an
            // unrecognised errNo after the sending state resolves to bind timeout.
            private ErrorConst resolveResult(BleConfigResp bleResp, boolean timedOut) {
                if (ErrorConst.RET_USDK_OK.getErrorId() == bleResp.getErrNo()) {
                    return ErrorConst.RET_USDK_OK;
                }
                ErrorConst result = mapErrorCode(bleResp, timedOut);
                // Here RET_USDK_OK from mapErrorCode means no mapping was found, not success,
                // because success was already returned above.
                if (result != ErrorConst.RET_USDK_OK) {
                    return result;
                }
                int stored = errorCode.get();
                // A stored 0, left by a progress event with errNo 0, is reported as the generic
                // timeout.
                if (stored == 0) {
                    return ErrorConst.ERR_USDK_TIMEOUT;
                }
                return ErrorConst.getErrorConstById(stored);
            }

            private ErrorConst mapErrorCode(BleConfigResp bleResp, boolean timedOut) {
                int code = bleResp.getErrNo();
                switch (code) {
                    case ERR_CONFIG_ABORTED:
                    case ERR_CONFIG_FAILED:
                    case ERR_CONFIG_REJECTED:
                        return ErrorConst.getErrorConstById(code);
                    // For a device error, the response's error field is reported instead of errNo.
                    case ERR_CONFIG_DEVICE_ERROR:
                        return ErrorConst.getErrorConstById(bleResp.getError());
                    // If onResp already saw a timeout, -937 becomes the generic uSDK timeout,
                    // which also lets the Bluetooth-off check in onTrueResp apply; otherwise -937
                    // is looked up as its own error.
                    case ERR_CONFIG_TIMEOUT:
                        if (timedOut) {
                            return ErrorConst.ERR_USDK_TIMEOUT;
                        }
                        return ErrorConst.getErrorConstById(code);
                    case ERR_CONFIG_CANCELLED:
                        return ErrorConst.getErrorConstById(code);
                    // Any other code falls through to the stored-code fallback in resolveResult.
                    default:
                        return ErrorConst.RET_USDK_OK;
                }
            }
        });
    }

    private void notifyResult(uSDKError result, String devId, String uplusId, ProgressCallback<String, Integer> callback) {
        // Clearing the callback first stops later progress events from reaching it once a result
        // exists.
        resultCallback = null;
        if (callback == null) {
            uSDKLogger.w("CFG&BD", "BLE", "startBind callback is null,so give up callback -result:" + result, new Object[0]);
        }
        if (!TextUtils.isEmpty(devId)) {
            removeConfigDevice(devId);
        }

        // Result callbacks run on the main thread, the same thread that BleConfigNotifier uses for
        // progress.
        MainThreadExecutor.getInstance().runOnMainThread(() -> dispatchResult(callback, result, uplusId));
    }

    /**
     * A result matching RET_USDK_OK calls onSuccess with the uplusId; any other result calls
     * onFailure.
     */
    private static void dispatchResult(ProgressCallback callback, uSDKError result, String uplusId) {
        if (callback == null) {
            uSDKLogger.w("CFG&BD", "BLE", "startBind callback is null,so give up callback -result:" + result, new Object[0]);
            return;
        }
        if (result.matches(ErrorConst.RET_USDK_OK)) {
            callback.onSuccess(uplusId);
        } else {
            callback.onFailure(result);
        }
    }

    public void scheduleStopCheck() {
        // The check runs later on the MessageCommunicator handler, not in the caller's thread.
        MessageCommunicator.getInstance().getHandler().post(() -> stopIfPending());
    }

    // stops the native BLE config only if no response has ended it yet
    private void stopIfPending() {
        // Only the first of onTrueResp and this check to clear configuring has effect, so the
        // native stop runs only if no final response came first.
        if (configuring.compareAndSet(true, false)) {
            sender.stopAllBleConfig();
        }
    }

    private void removeConfigDevice(String devId) {
        SearchEventDispatcher.getInstance().postConfigDeviceDelete(devId, 7);
    }
}
