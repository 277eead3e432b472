/*
 * Runs one password-free device configuration at a time and reports each outcome to a callback.
 * configDeviceByNoPassword checks the inputs and claims the single slot by moving status from
 * not-started to requesting under the object lock. It then asks HiWifiService to add the device.
 * onDeviceChecked either times out, honours a stop, or sends a NoPasswordRxAckReq through
 * RequestSender with RxAckSender as its native sender, and onRxAckResponse turns the reply into
 * success or an error. Every exit of onDeviceChecked and onRxAckResponse sets status back to
 * not-started, and stopConfig raises the shared stopped flag that onDeviceChecked reads.
 */
package com.galdarix.uhome.config.service;

import android.text.TextUtils;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.task.MainThreadExecutor;
import com.galdarix.uhome.config.json.ConfigProtocol;
import com.galdarix.uhome.config.json.req.NoPasswordRxAckReq;
import com.galdarix.uhome.config.json.resp.NoPasswordRxAckResp;
import com.galdarix.uhome.usdk.base.api.CallbackResult;
import com.galdarix.uhome.usdk.base.api.ErrorCallback;
import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.api.ICallback;
import com.galdarix.uhome.usdk.base.api.uSDKError;
import com.galdarix.uhome.usdk.base.message.RequestSender;
import com.galdarix.uhome.usdk.base.hiwifi.HiWifiService;
import com.galdarix.uhome.usdk.base.json.BasicResp;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class NoPasswordConfigManager {

    /**
     * One shared instance: it is attached to each request as its native sender, and stopConfig
     * calls it directly.
     */
    private RxAckSender sender = RxAckSender.getInstance();

    /**
     * Set by stopConfig and cleared at the start of each run; only onDeviceChecked reads it.
     */
    private AtomicBoolean stopped;

    /**
     * Read and written only through the synchronized accessors; STATUS_REQUEST_SERVER means a run
     * holds the slot.
     */
    private NoPasswordStatus status;

    private static class NoPasswordHolder {
        private static NoPasswordConfigManager instance = new NoPasswordConfigManager();
    }

    public static NoPasswordConfigManager getInstance() {
        return NoPasswordHolder.instance;
    }

    /**
     * The holder creates a single instance on the first getInstance call, so the protocol is
     * registered once.
     */
    private NoPasswordConfigManager() {
        ConfigProtocol.registerNoPassword();
        setStatus(NoPasswordStatus.STATUS_NOT_STARTED);
        stopped = new AtomicBoolean(false);
    }

    private synchronized NoPasswordStatus getStatus() {
        return status;
    }

    private synchronized void setStatus(NoPasswordStatus status) {
        this.status = status;
    }

    /**
     * The timeout must lie in 30..120 inclusive, so 29 or 121 is rejected. devId must be
     * non-empty. typeId may be null or empty, but otherwise must be exactly 32 or 64 characters
     * long. Only the devId and typeId failures are logged.
     */
    private ErrorConst checkParams(String devId, String typeId, int timeout) {
        if (timeout < 30 || timeout > 120) {
            return ErrorConst.ERR_USDK_INVALID_PARAM;
        }

        if (TextUtils.isEmpty(devId)) {
            uSDKLogger.e("CFG&BD", "NOPWD", "configDeviceByNoPassword while devId is empty or null");
            return ErrorConst.ERR_USDK_INVALID_PARAM;
        }

        if (!TextUtils.isEmpty(typeId) && typeId.length() != 32 && typeId.length() != 64) {
            uSDKLogger.e("CFG&BD", "NOPWD", "configDeviceByNoPassword while typeId is invalid");
            return ErrorConst.ERR_USDK_INVALID_PARAM;
        }

        return ErrorConst.RET_USDK_OK;
    }

    /**
     * Returns at once; the outcome arrives later through the callback. timeout is in seconds, as
     * onDeviceChecked's multiplication by 1000 shows.
     */
    public void configDeviceByNoPassword(String devId, String typeId, int timeout, final ICallback<CallbackResult<String>> callback) {

        // Taken before any work, so the time spent in addDevices counts against the timeout.
        final long startTime = System.currentTimeMillis();
        final ErrorConst ec = checkParams(devId, typeId, timeout);
        if (ec != ErrorConst.RET_USDK_OK) {
            MainThreadExecutor.getInstance().runOnMainThread(() -> notifyFailure(callback, ec));
            return;
        }

        // The check and the claim happen under one lock, so of two concurrent calls only one can
        // pass; the other gets ERR_USDK_DEVICE_CONFIG_IN_PROGRESS and leaves the running config's
        // status alone.
        synchronized (this) {
            if (getStatus() != NoPasswordStatus.STATUS_NOT_STARTED) {
                uSDKLogger.e("CFG&BD", "NOPWD", "configDeviceByNoPassword error, error id is <%d>", ErrorConst.ERR_USDK_DEVICE_CONFIG_IN_PROGRESS.getErrorId());
                MainThreadExecutor.getInstance().runOnMainThread(() -> notifyInProgress(callback));
                return;
            }
            setStatus(NoPasswordStatus.STATUS_REQUEST_SERVER);
        }

        uSDKLogger.i("CFG&BD", "NOPWD", "configDeviceByNoPassword begin......");

        // Clears a flag left over from an earlier stopConfig, so that stop does not cancel this
        // new run.
        stopped.set(false);

        List<String> devList = new ArrayList<>(1); // 1 device
        devList.add(devId);
        HiWifiService.getInstance().addDevices(devList, (errorConst) -> onDeviceChecked(startTime, timeout, callback, devId, typeId, errorConst));
    }

    /**
     * Leaves status untouched, since it is used only when the slot was never claimed.
     */
    private static void notifyFailure(ICallback callback, final ErrorConst ec) {
        if (callback != null) {
            callback.onFailure(ec.toError());
        } else {
            uSDKLogger.w("CFG&BD", "NOPWD", "configDeviceByNoPassword callback is null,so give up callback");
        }
    }

    private static void notifyInProgress(ICallback callback) {
        if (callback != null) {
            callback.onFailure(ErrorConst.ERR_USDK_DEVICE_CONFIG_IN_PROGRESS.toError());
        } else {
            uSDKLogger.w("CFG&BD", "NOPWD", "configDeviceByNoPassword callback is null,so give up callback");
        }
    }

    /**
     * ec is the result that addDevices reported for the device list.
     */
    private void onDeviceChecked(long startTime, final int timeout, ICallback callback, String devId, String typeId, ErrorConst ec) {

        // Example: with timeout 60 and 61000 ms elapsed, 61000 > 60000, so onTimeout frees the
        // slot and reports ERR_USDK_TIMEOUT.
        if (System.currentTimeMillis() - startTime > timeout * 1000) {
            MainThreadExecutor.getInstance().runOnMainThread(() -> onTimeout(callback));
            return;
        }

        // After a stop, a check that passed ends the run as cancelled; a failed check keeps its
        // error.
        if (stopped.get()) {
            // A passing check becomes ERR_USDK_CONFIG_BE_CANCELED, while a failing check keeps its
            // own error.
            ErrorConst stopError = ErrorConst.RET_USDK_OK == ec ? ErrorConst.ERR_USDK_CONFIG_BE_CANCELED : ec;
            MainThreadExecutor.getInstance().runOnMainThread(() -> resetAndNotifyError(callback, stopError));
            return;
        }

        // The remaining time in whole seconds, using integer division: with timeout 60 and 12500
        // ms elapsed, 12500 / 1000 = 12, which leaves 48. The native side is then given 46
        // (innerTimeout - 2), while RequestSender waits 48.
        final int innerTimeout = (int) (timeout - (System.currentTimeMillis() - startTime) / 1000);

        if (ErrorConst.RET_USDK_OK == ec) {
            final NoPasswordRxAckReq req = new NoPasswordRxAckReq();
            // If any setter throws, the slot is freed here, and the callback gets
            // ERR_USDK_INVALID_PARAM with the exception message as the reason.
            try {
                req.setNativeSender(sender);
                req.setDevId(devId == null ? "" : devId);
                req.setTypeId(typeId == null ? "" : typeId);
                req.setTimeout(innerTimeout - 2);
            } catch (Exception e) {
                uSDKLogger.e("CFG&BD", "NOPWD", "configDeviceByNoPassword Error" + e.getMessage());
                setStatus(NoPasswordStatus.STATUS_NOT_STARTED);
                MainThreadExecutor.getInstance().runOnMainThread(() -> notifyException(callback, e));
                return;
            }

            // The reply goes to onRxAckResponse, which calls the callback directly rather than
            // through MainThreadExecutor.
            RequestSender.getInstance().send(req, innerTimeout, (resp) -> onRxAckResponse(devId, callback, resp));
        } else {
            // A failed addDevices result is passed on unchanged, and the slot is freed.
            MainThreadExecutor.getInstance().runOnMainThread(() -> resetAndNotifyFailure(callback, ec));
        }
    }

    private void onTimeout(ICallback callback) {
        setStatus(NoPasswordStatus.STATUS_NOT_STARTED);
        if (callback != null) {
            callback.onFailure(ErrorConst.ERR_USDK_TIMEOUT.toError());
        } else {
            uSDKLogger.w("CFG&BD", "NOPWD", "configDeviceByNoPassword callback is null,so give up callback");
        }
    }

    private void resetAndNotifyError(ICallback callback, ErrorConst ec) {
        setStatus(NoPasswordStatus.STATUS_NOT_STARTED);
        if (callback != null) {
            callback.onFailure(ec.toError());
        } else {
            uSDKLogger.w("CFG&BD", "NOPWD", "configDeviceByNoPassword callback is null,so give up callback");
        }
    }

    private static void notifyException(ICallback callback, Exception e) {
        if (callback != null) {
            uSDKError err = ErrorConst.ERR_USDK_INVALID_PARAM.toError();
            err.setFailureReason(e.getMessage());
            callback.onFailure(err);
        } else {
            uSDKLogger.w("CFG&BD", "NOPWD", "configDeviceBySmartLink callback is null,so give up callback");
        }
    }

    /**
     * The cast assumes that RequestSender hands back a NoPasswordRxAckResp. Status is reset before
     * the null-callback check, so the slot is freed even when nobody is listening. errNo 0 yields
     * devId as data and the server's scm as an extra; any other value is mapped through
     * getErrorConstById.
     */
    private void onRxAckResponse(final String devId, final ICallback callback, BasicResp resp) {
        final NoPasswordRxAckResp rxAckResp = (NoPasswordRxAckResp) resp;
        final ErrorConst errorConst = ErrorConst.getErrorConstById(rxAckResp.getErrNo());
        uSDKLogger.d("CFG&BD", "NOPWD", "rx ack  config .server ret is <%s>", rxAckResp);

        setStatus(NoPasswordStatus.STATUS_NOT_STARTED);
        if (callback == null) {
            uSDKLogger.w("CFG&BD", "NOPWD", "configDeviceByNoPassword callback is null,so give up callback");
            return;
        }
        if (rxAckResp.getErrNo() == 0) {
            CallbackResult<String> result = new CallbackResult<>();
            result.setError(ErrorConst.RET_USDK_OK.toError());
            result.setData(devId);
            result.putExtra("scm", rxAckResp.getScm());
            callback.onSuccess(result);
        } else {
            callback.onFailure(errorConst.toError());
        }
    }

    private void resetAndNotifyFailure(final ICallback callback, final ErrorConst ec) {
        setStatus(NoPasswordStatus.STATUS_NOT_STARTED);
        if (callback != null) {
            callback.onFailure(ec.toError());
        } else {
            uSDKLogger.w("CFG&BD", "NOPWD", "configDeviceByNoPassword callback is null,so give up callback");
        }
    }

    /**
     * The flag is set first, so a run still waiting on addDevices ends as cancelled when its check
     * returns. If nothing is running, success is reported without a native call.
     */
    public void stopConfig(ErrorCallback callback) {

        uSDKLogger.i("CFG&BD", "NOPWD", "stop device config begin!");
        uSDKLogger.d("CFG&BD", "NOPWD", "current smart link config state is:" + getStatus());

        stopped.set(true);

        if (getStatus() == NoPasswordStatus.STATUS_NOT_STARTED) {
            MainThreadExecutor.getInstance().runOnMainThread(() -> notifyStopSuccess(callback));
            return;
        }

        // A non-zero return leaves status at requesting, and the caller receives the error mapped
        // from that code.
        final int stopConfigRet = sender.stopRxAck2();
        if (stopConfigRet == 0) {
            // 停止配置指令发送成功
            setStatus(NoPasswordStatus.STATUS_NOT_STARTED);
        }

        MainThreadExecutor.getInstance().runOnMainThread(() -> notifyStopResult(callback, stopConfigRet));
    }

    private static void notifyStopSuccess(ErrorCallback callback) {
        if (callback != null) {
            callback.onCallback(ErrorConst.RET_USDK_OK);
        } else {
            uSDKLogger.w("CFG&BD", "NOPWD", "stopNoPasswordConfig callback is null,so give up callback");
        }
    }

    private static void notifyStopResult(ErrorCallback callback, int stopConfigRet) {
        if (callback != null) {
            callback.onCallback(ErrorConst.getErrorConstById(stopConfigRet));
        } else {
            uSDKLogger.w("CFG&BD", "NOPWD", "stopNoPasswordConfig callback is null,so give up callback");
        }
    }

    private enum NoPasswordStatus {
        STATUS_NOT_STARTED,
        STATUS_REQUEST_SERVER,
    }
}
