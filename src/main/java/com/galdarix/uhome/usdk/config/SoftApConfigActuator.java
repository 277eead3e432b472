/*
 * Tracks one soft-AP configuration attempt and delivers exactly one result to a ResultCallback on
 * the main thread. A deadline timer, flags for "config sent" and "ack received", and an expected
 * device-id suffix decide that result. A found device whose id ends with the suffix ends the
 * attempt with success. Failures and the timeout go through adjustError, which rewrites the error
 * from those flags and the phone's current Wi-Fi SSID. As an ICallback, it maps onSuccess to
 * device handling and onFailure to adjustError. The first delivery stops the timer and clears the
 * callback, so later results are dropped.
 */
package com.galdarix.uhome.usdk.config;

import android.text.TextUtils;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.util.NetworkUtils;
import com.galdarix.uhome.usdk.api.uSDKDevice;
import com.galdarix.uhome.usdk.api.uSDKErrorConst;
import com.galdarix.uhome.usdk.base.api.ICallback;
import com.galdarix.uhome.usdk.base.api.uSDKError;
import com.galdarix.uhome.usdk.base.service.SdkConfig;
import com.galdarix.uhome.usdk.timing.DeadlineTimer;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Executor of soft ap config, which monitor config timeout and trigger callback in right time.
 */
public class SoftApConfigActuator implements ICallback {

    /**
     * Callback of SofApConfigActuator.
     */
    public interface ResultCallback {

        /**
         * Called when soft ap config finish with timeout or discovered device.
         * @param error  The operation state
         * @param device The discovered device.
         */
        void onCallback(uSDKDevice device, uSDKError error);
    }

    /**
     * Set to null after the first delivery. Null means the attempt is over.
     */
    private ResultCallback callback;

    private String targetSsid;

    private DeadlineTimer timeoutTimer;

    private AtomicBoolean configSent;     //是否执行了wifi配置

    private AtomicBoolean timeoutFired;

    private AtomicBoolean ackReceived;    //是否收到了Ack

    private String deviceId;

    /**
     * When true and the config was sent, a timeout stays ERR_USDK_TIMEOUT and is not refined by
     * SSID.
     */
    boolean skipSsidCheck;

    /**
     * Error reported on timeout if the configuration was never sent. It defaults to the plain
     * timeout error.
     */
    private uSDKError pendingError;

    /**
     * The timer starts in the constructor, so the timeout counts from construction, not from when
     * the config is sent.
     */
    public SoftApConfigActuator(ResultCallback callback, String targetSsid, int timeoutSec, boolean checkConnected) {
        this.callback = callback;
        this.configSent = new AtomicBoolean(false);
        this.timeoutFired = new AtomicBoolean(false);
        this.ackReceived = new AtomicBoolean((false));
        this.deviceId = "";
        this.skipSsidCheck = false;
        pendingError = uSDKErrorConst.ERR_USDK_TIMEOUT.toError();
        this.targetSsid = targetSsid;

        startTimeoutTimer(timeoutSec, checkConnected);
    }

    public void setSkipSsidCheck(boolean skipSsidCheck) {
        this.skipSsidCheck = skipSsidCheck;
    }

    private void startTimeoutTimer(int timeoutSec, boolean checkConnected) {
        // For example, timeoutSec 60 gives a deadline 60000 ms after now.
        AtomicLong deadline = new AtomicLong(System.currentTimeMillis() + timeoutSec * 1000);
        timeoutFired.set(false);

        DeadlineTimer newTimer = new DeadlineTimer(deadline, checkConnected) {
            private void handleTimeout() {
                 adjustError(uSDKErrorConst.ERR_USDK_TIMEOUT.toError());
            }

            // timeoutFired is set at once, but the adjusted error is posted 1000 ms later. A
            // device reported within that second can still be delivered first and take precedence.
            @Override
            public void onExpired() {
                com.galdarix.uhome.usdk.api.dispatch.MainThreadPoster.getInstance().postDelayed(this::handleTimeout,1000);

                timeoutFired.set(true);
            }
        };

        newTimer.start();
        timeoutTimer = newTimer;
    }

    /**
     * Set the config state to true, which same as wifi config executed.
     */
    public void markConfigSent() {
        this.configSent.set(true);
    }

    /**
     * Set custom error which need deliver when timeout.
     *
     * @param err custom error which need deliver when timeout
     */
    public void setPendingError(uSDKError err) {
        this.pendingError = err;
    }

    public void markAckReceived() {
        this.ackReceived.set(true);
    }

    /**
     * @return true if timeout fired
     */
    public boolean isTimeoutFired() {
        return timeoutFired.get();
    }

    /**
     * Handle the discover device event.
     * @param device The discovered device
     */
    public void onDeviceFound(uSDKDevice device) {
        this.handleDeviceAdded(device);
    }

    /**
     * A null targetSsid returns without delivering anything. For a timeout: no config sent gives
     * pendingError. Config sent with SSID checks on gives one of four errors from whether the
     * phone is on targetSsid and whether an ack arrived. For a cancel, the ack flag is not
     * consulted. Any other error passes through unchanged.
     */
    protected void adjustError(uSDKError error) {
        if (targetSsid == null) {
            return;
        }
        final uSDKError originError = error;
        uSDKError adjustError = originError;

        if (error.matches(uSDKErrorConst.ERR_USDK_TIMEOUT.toError())) {
            //超时处理
            if (!this.configSent.get()) {
                //未发送配置
                adjustError = pendingError;
            } else if (!skipSsidCheck) {
                //发送了配置
                String connectedSsid = NetworkUtils.getWifiSsid(SdkConfig.getInstance().getContext());
                // For example, target "HomeNet" with the phone still on "HomeNet" and no ack gives
                // the not-received-ack-and-device-not-found error.
                if (connectedSsid.equals(targetSsid)) {
                    if (!ackReceived.get()) {
                        adjustError = uSDKErrorConst.ERR_USDK_NOT_RECV_SOFTAP_ACK_AND_NOT_FIND_DEVICE.toError();
                    } else {
                        adjustError = uSDKErrorConst.ERR_USDK_CONFIG_OK_BUT_NOT_FIND_DEVICE.toError();
                    }
                } else if (!ackReceived.get()) {
                    adjustError = uSDKErrorConst.ERR_USDK_NOT_RECV_SOFTAP_ACK_AND_NOT_SWITCH_TO_CONFIGED_SSID.toError();
                } else {
                    adjustError = uSDKErrorConst.ERR_USDK_CONFIG_OK_BUT_NETWORK_NOT_SWITCH_TO_CONFIG_SSID.toError();
                }
            }
        } else if (error.matches(uSDKErrorConst.ERR_USDK_CONFIG_BE_CANCELED.toError())) {
            //配取消的错误处理
            if (!configSent.get()) {
                //未配网
                adjustError = uSDKErrorConst.ERR_USDK_CONFIG_BE_CANCELED.toError();
            } else {
                //已配网
                String currentSsid = NetworkUtils.getWifiSsid(SdkConfig.getInstance().getContext());
                // After a sent config, a cancel is judged only by the SSID: a different network
                // means the phone did not switch, and the same network means the device was not
                // found.
                if (!currentSsid.contentEquals(targetSsid)) {
                    //发送了配置但是手机没连接上热点
                    adjustError = uSDKErrorConst.ERR_USDK_CONFIG_OK_BUT_NETWORK_NOT_SWITCH_TO_CONFIG_SSID.toError();
                } else {
                    //已配网
                    adjustError = uSDKErrorConst.ERR_USDK_CONFIG_OK_BUT_NOT_FIND_DEVICE.toError();
                }
            }
        } else {
            //其他错误
            adjustError = originError;
        }

        uSDKLogger.d("CFG&BD", "SFAP", "adjusted error from %s to %s", new Object[]{originError, adjustError.toString()});
        // Error paths always deliver a null device.
        onFinish(adjustError, null);
    }

    /**
     * Called when the soft ap config finished.
     * @param error  The operation state.
     * @param device The discovered device.
     */
    public void onFinish(uSDKError error, uSDKDevice device) {
        dispatchResult(device, error);
    }

    @Override
    public void onSuccess(Object o) {
        onDeviceFound((uSDKDevice) o);
    }

    @Override
    public void onFailure(uSDKError error) {
        adjustError(error);
    }

    /**
     * Ignored when the attempt is already finished or no device id was set. The match is a
     * case-insensitive suffix, so an id "ab12" matches a device "0000AB12".
     */
    private void handleDeviceAdded(uSDKDevice device) {
        if (device == null || callback == null) {
            return;
        }
        //根据deviceId判断是否是SofApConfigActuator soft type
        if (TextUtils.isEmpty(this.deviceId)) {
            uSDKLogger.d("CFG&BD", "SFAP", "device add to BackConfigActuator but it with a null device id", new Object[0]);
            return;
        }
        if (device.getDeviceId().toUpperCase().endsWith(deviceId.toUpperCase())) {
            onFinish(uSDKErrorConst.RET_USDK_OK.toError(),device);
            uSDKLogger.d("CFG&BD", "SFAP", "soft ap config worked by device add deviceId="+device.getDeviceId(), new Object[0]);
        }
    }

    /**
     * Check whether has callback waiting for called
     * @return True for waiting, false for no callback waiting
     */
    public boolean hasCallback() {
        return callback != null;
    }

    /**
     * Set the device id which to filter the device result.
     * @param deviceId The special device id.
     */
    public void setDeviceId(String deviceId) {
        if (deviceId == null) {
            uSDKLogger.w("CFG&BD", "SFAP", "setDeviceId to BackConfigActuator with null", new Object[0]);
            return;
        }
        uSDKLogger.d("CFG&BD", "SFAP", "set device id<%s> to BackConfigActuator", new Object[]{deviceId});
        this.deviceId = deviceId;
    }

    /**
     * Delivery is posted to the main thread, so invokeCallback runs there.
     */
    private void dispatchResult(uSDKDevice device, uSDKError error) {
        com.galdarix.library.common.task.MainThreadExecutor.getInstance().runOnMainThread(()->invokeCallback(device,error));
    }

    /**
     * The first call delivers the result, stops the timer and clears the callback. Later calls
     * return without doing anything.
     */
    private void invokeCallback(uSDKDevice device, uSDKError error) {
        if (callback == null) {
            return;
        } else if (timeoutTimer != null) {
            timeoutTimer.stop();
        }

        callback.onCallback(device, error);
        callback = null;
    }

    /**
     * Time left before the deadline, as reported by the timer started in the constructor.
     */
    public long getRemainingMillis() {
        return timeoutTimer.getRemainingMillis();
    }
}
