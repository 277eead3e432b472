/*
 * Binds a slave device through an online master device. Token, parameters and the master's cloud
 * status are checked first. The pair request is then sent through the master's cloud device,
 * retrying on timeout or code -25001 until the deadline, while cloud notifications are awaited to
 * learn which device joined. The deadline timer, the registered cloud listener and the retry loop
 * all report through one callback. A per-call AtomicBoolean is set with compareAndSet before every
 * success or failure delivery, so only the first outcome reaches the caller.
 */
package com.galdarix.uhome.usdk.bind;

import android.text.TextUtils;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.task.BackgroundTask;
import com.galdarix.library.common.task.LinearActuator;
import com.galdarix.uhome.control.base.api.DeviceStatus;
import com.galdarix.uhome.control.cloud.api.CloudDevice;
import com.galdarix.uhome.control.cloud.notify.CloudListener;
import com.galdarix.uhome.control.cloud.notify.CloudNotifyDispatcher;
import com.galdarix.uhome.usdk.api.uSDKDevice;
import com.galdarix.uhome.usdk.api.uSDKDeviceManager;
import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.api.ICallback;
import com.galdarix.uhome.usdk.base.api.uSDKError;
import com.galdarix.uhome.usdk.base.service.SdkConfig;
import com.galdarix.uhome.usdk.config.DeviceFinder;
import com.galdarix.uhome.usdk.timing.DeadlineTimer;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

public class SlaveDeviceBinder extends BindTask2 {
    /**
     * Same object passed to the base class; awaitBindResult dereferences it without a null check.
     */
    private SlaveDeviceBindInfo slaveBindInfo;
    /**
     * A UUID with its dashes removed, created once per binder, so 32 hex characters. Every pair
     * attempt sends it, and status-1 business messages carrying another token are ignored.
     */
    private String requestToken;
    /**
     * Assigned in awaitBindResult on the background thread and read in the timer's onExpired,
     * which removes it from the dispatcher.
     */
    private volatile CloudListener listener;
    /**
     * Treated like ERR_USDK_TIMEOUT by pairWithRetry: another attempt is made, and a final result
     * with this code is reported as the enter-networking-mode timeout.
     */
    private static final int RETRY_ERROR_CODE = -25001;

    public SlaveDeviceBinder(SlaveDeviceBindInfo bindInfo) {
        super(bindInfo);
        slaveBindInfo = bindInfo;
        requestToken = UUID.randomUUID().toString().replaceAll("-", "");
    }

    @Override
    protected void doBind(final IBindCallback<uSDKDevice> callback) {
        // Posted on the caller's thread before the background work starts.
        postProgress(callback, BindProgress.START_NETWORKING_MODE);
        // awaitBindResult blocks through the retry loop, each attempt waiting up to the actuator
        // limit, so it runs off the calling thread.
        new BackgroundTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                /** 等待配网结果 */
                awaitBindResult(callback);
                return null;
            }
        }.execute();
    }

    @Override
    protected void initTrace() {

    }

    @Override
    protected void reportErrorCode(int errorCode) {

    }

    @Override
    protected uSDKError checkPrecondition() {
        // Starts as OK and is overwritten with INVALID_PARAM by each failing field check, so every
        // bad field is logged and collected before returning.
        uSDKError checkResult = ErrorConst.RET_USDK_OK.toError();
        if (TextUtils.isEmpty(SdkConfig.getInstance().getToken())) {
            uSDKLogger.e("CFG&BD", "BD-INF", "token is null");
            return ErrorConst.ERR_USDK_CALL_CONNECT_TO_GATEWAY_INTERFACE_FIRST.toError();
        }

        if (slaveBindInfo == null) {
            uSDKLogger.e("CFG&BD", "BD-INF", "illegal parameter SlaveDeviceBindInfo is null");
            checkResult = ErrorConst.ERR_USDK_INVALID_PARAM.toError();
            checkResult.setFailureReason("bindInfo=null");
            return checkResult;
        }
        // Each later piece is appended with a leading comma, and the first comma is stripped at
        // the end. For example, an empty uplusId plus timeout 20 builds ", uplusid = ,timeout=20"
        // and reports " uplusid = ,timeout=20".
        StringBuilder failureReason = new StringBuilder();
        uSDKDevice masterDevice = slaveBindInfo.getMasterDevice();
        if (masterDevice == null) {
            uSDKLogger.e("CFG&BD", "BD-INF",
                "illegal parameter masterDevice : " + masterDevice);
            checkResult = ErrorConst.ERR_USDK_INVALID_PARAM.toError();
            failureReason.append("masterdevice=").append(masterDevice);
        }

        String uplusId = slaveBindInfo.getUplusID();
        if (TextUtils.isEmpty(uplusId)) {
            uSDKLogger.e("CFG&BD", "BD-INF",
                "illegal parameter uplusId : " + uplusId);
            checkResult = ErrorConst.ERR_USDK_INVALID_PARAM.toError();
            failureReason.append(", uplusid = ").append(uplusId);
        }

        String productCode = slaveBindInfo.getProductCode();
        if (TextUtils.isEmpty(productCode)) {
            uSDKLogger.e("CFG&BD", "BD-INF",
                "illegal parameter productCode : " + productCode);
            checkResult = ErrorConst.ERR_USDK_INVALID_PARAM.toError();
            failureReason.append(", productCode = ").append(productCode);
        }

        // Accepted range is 30 to 120 inclusive; 30 and 120 pass, 29 and 121 fail.
        if (slaveBindInfo.getTimeout() < 30 || slaveBindInfo.getTimeout() > 120) {
            uSDKLogger.e("CFG&BD", "BD-INF",
                "illegal parameter timeout :" + slaveBindInfo.getTimeout());
            checkResult = ErrorConst.ERR_USDK_INVALID_PARAM.toError();
            failureReason.append(",timeout=").append(slaveBindInfo.getTimeout());
        }

        // True when at least one field check above failed.
        if (checkResult.matches(ErrorConst.ERR_USDK_INVALID_PARAM)) {
            checkResult.setFailureReason(failureReason.toString().replaceFirst(",", ""));
            return checkResult;
        }
        // masterDevice is non-null here, since a null one returns INVALID_PARAM above.
        CloudDevice device = uSDKDeviceManager.getSingleInstance().getCloudUser()
            .findDevice(masterDevice.getDeviceId());
        // The master must be known to the cloud user and be connected or ready; any other status,
        // or no device, fails as offline before the base checks run.
        if (device == null || (device.getStatus() != DeviceStatus.STATUS_CONNECTED
            && device.getStatus() != DeviceStatus.STATUS_READY)) {
            return ErrorConst.ERR_USDK_DEVICE_IS_OFFLINE.toError();
        }
        return super.checkPrecondition();
    }

    /**
     * Synchronized, so one binder runs one wait at a time and holds its monitor through the whole
     * retry loop. The done flag is fresh for each call.
     */
    public synchronized void awaitBindResult(final IBindCallback<uSDKDevice> callback) {
        final AtomicBoolean done = new AtomicBoolean(false);

        final uSDKDevice masterDevice = slaveBindInfo.getMasterDevice();
        final String uplusId = slaveBindInfo.getUplusID();
        final String productCode = slaveBindInfo.getProductCode();
        // Holds the device id from the first matching status-1 message. Later status-1 successes,
        // status-2 messages and bind events only count when they name that same id.
        final StringBuffer buffer = new StringBuffer();
        DeadlineTimer timer = new DeadlineTimer(new AtomicLong(getDeadline()), false) {

            @Override
            public void onExpired() {
                // Reports the wait timeout only if no success or failure has been delivered yet.
                // The bind's cloud listener ends with its time in either case.
                CloudNotifyDispatcher.getInstance().removeListener(listener);
                if (done.compareAndSet(false, true)) {
                    callback.onFailure(
                        ErrorConst.ERR_USDK_WAIT_NETWORKING_RESULT_TIMEOUT.toError());
                }
            }
        };
        // Started before the listener is registered and before any pair request, so the deadline
        // covers the whole wait.
        timer.start();


        listener = new CloudListener() {
            @Override
            public void onBusinessMsg(String deviceId, String uplusId, String prodcutCode,
                int status, int code, String token) {
                // Status-1 messages must match this binder's token, uplusId and product code. A
                // non-OK code fails the bind with that code, even when it names a device other
                // than the recorded one.
                if (status == 1 && !done.get()) {
                    if (!requestToken.equals(token) || !slaveBindInfo.getUplusID().equals(uplusId)
                        || !slaveBindInfo.getProductCode().equals(prodcutCode)) {
                        return;
                    }
                    // Only the first matching message's device id is kept; it is recorded whatever
                    // its code.
                    if (buffer.length() == 0) {
                        buffer.append(deviceId);
                    }
                    if (code == ErrorConst.RET_USDK_OK.getErrorId()) {
                        if (buffer.toString().equals(deviceId)) {
                            postProgress(callback, BindProgress.START_BIND_SLAVE_DEVICE);
                            // 配网成功
                            uSDKDevice device = uSDKDeviceManager.getSingleInstance()
                                .getDevice(deviceId);
                            // If the device manager does not know the device yet, nothing is
                            // delivered. A later status-2 message or bind event can still complete
                            // the bind.
                            if (device != null && done.compareAndSet(false, true)) {
                                callback.onSuccess(device);
                            }
                        }
                    } else {
                        if (done.compareAndSet(false, true)) {
                            callback.onFailure(new uSDKError(code));
                        }
                    }
                } else if (status == 2 && !done.get()) {
                    // Status 2 does not check token or ids; it acts only for the device recorded
                    // by a status-1 message. It then searches remotely within the remaining time.
                    // Any search failure is reported as the get-bind-result timeout.
                    if (code == ErrorConst.RET_USDK_OK.getErrorId() && buffer.toString()
                        .equals(deviceId)) {
                        DeviceFinder.getInstance().findDeviceRemote(deviceId, getRemainingTime(),
                            true, new ICallback<uSDKDevice>() {
                                @Override
                                public void onSuccess(uSDKDevice param) {
                                    if (done.compareAndSet(false, true)) {
                                        callback.onSuccess(param);
                                    }
                                }

                                @Override
                                public void onFailure(uSDKError error) {
                                    if (done.compareAndSet(false, true)) {
                                        callback.onFailure(
                                            ErrorConst.ERR_USDK_GET_BIND_RESULT_TIMEOUT.toError());
                                    }
                                }
                            });
                    }
                }
            }

            @Override
            public void onDeviceBind(String uid, String deviceId, String productCode) {
                // Bind events are ignored until a status-1 message has recorded a device id.
                if (done.get() || buffer.length() <= 0) {
                    return;
                }

                if (buffer.toString().equals(deviceId)) {
                    uSDKDevice device = uSDKDeviceManager.getSingleInstance().getDevice(deviceId);
                    if (device != null && done.compareAndSet(false, true)) {
                        callback.onSuccess(device);
                    }
                }
            }

            @Override
            public void onResourceEvent(long resourceId, int eventId) {

            }

            @Override
            public void onResourceData(long resourceId, String deviceId, String dataName) {

            }

            @Override
            public void onCloudBusiness(String data) {

            }

            @Override
            public void onCloudState(String uid, int state) {

            }

            @Override
            public void onResourceConnectState(long resourceId, String deviceId, int state) {

            }

            @Override
            public void onDeviceDeleted(String deviceId, int type, int mode) {

            }

            @Override
            public void onDeviceAdded(String deviceId, int type, String name) {

            }

            @Override
            public void onDeviceUnbind(String uid, String productCode) {

            }

            @Override
            public void onCloudTrace(String devId, String logType, String level, String info,
                int channel) {

            }

            @Override
            public void onInvalidToken(String uid) {

            }

            @Override
            public void onFotaStatus(String deviceId, int status, int progress) {

            }
        };

        /** 注册云端通知回调 */
        CloudNotifyDispatcher.getInstance().addListener(listener);

        // Registered before the first request is sent, so replies to it reach the listener. On
        // success this returns without delivering anything; the listener or the timer delivers the
        // outcome.
        pairWithRetry(masterDevice.getDeviceId(), uplusId, productCode, done, callback);
    }


    private uSDKError pairWithRetry(String demDeviceId, String uplusId, String productCode,
        AtomicBoolean done, IBindCallback<uSDKDevice> callback) {
        // Returned and reported as a timeout if the deadline has already passed and the loop never
        // runs.
        uSDKError result = ErrorConst.ERR_USDK_ENTER_NETWORKING_MODE_TIMEOUT.toError();
        while (!isTimeUp()) {
            result = pairOnce(demDeviceId, uplusId, productCode, requestToken, callback);
            uSDKLogger.d("CFG&BD", "BD-INF", "start pairing once result=" + result.toString());
            // The loop stops on OK or on any error other than a timeout or -25001. For example, an
            // offline master breaks out and its error is delivered as-is by the last branch.
            // Timeouts retry immediately with no pause.
            if (result.matches(ErrorConst.RET_USDK_OK.toError())
                || (!result.matches(ErrorConst.ERR_USDK_TIMEOUT)
                && result.getCode() != RETRY_ERROR_CODE)) {
                break;
            }
        }

        // 成功且未到时限则返回成功；已到时限等情况统一回调进入配网模式超时，其余错误原样回调失败
        if (result.matches(ErrorConst.RET_USDK_OK) && !isTimeUp()) {
            result = ErrorConst.RET_USDK_OK.toError();
        } else if (result.matches(ErrorConst.ERR_USDK_TIMEOUT)
            || result.getCode() == RETRY_ERROR_CODE || isTimeUp()) {
            result = ErrorConst.ERR_USDK_ENTER_NETWORKING_MODE_TIMEOUT.toError();
            if (done.compareAndSet(false, true)) {
                callback.onFailure(result);
            }
        } else if (done.compareAndSet(false, true)) {
            callback.onFailure(result);
        }
        uSDKLogger.d("CFG&BD", "BD-INF", "retry start pairing end result=" + result.toString());
        return result;
    }

    /**
     * Relies on the base class's remaining time, which also bounds the remote device search.
     */
    private boolean isTimeUp() {
        return getRemainingTime() <= 0;
    }

    private uSDKError pairOnce(String deviceId, String uplusId, String productCode, String token,
        IBindCallback<uSDKDevice> callback) {
        // One actuator per attempt. Its result is set by the transmit callback or defaults to
        // ERR_USDK_TIMEOUT after the limit of 5000.
        final LinearActuator<uSDKError> actuator = new LinearActuator<>();
        final CloudDevice cloudDevice = uSDKDeviceManager.getSingleInstance()
            .getCloudUser().findDevice(deviceId);
        // The master's cloud device is looked up again each attempt. If it has gone, the offline
        // error stops the retry loop.
        if (cloudDevice == null) {
            return ErrorConst.ERR_USDK_DEVICE_IS_OFFLINE.toError();
        }

        final uSDKError error = ErrorConst.ERR_USDK_TIMEOUT.toError();
        return actuator.runWithTimeout(() -> {
            sendPairRequest(cloudDevice, uplusId, productCode, token, callback, actuator);
        }, error, 5000);
    }

    private void sendPairRequest(CloudDevice cloudDevice, String uplusId, String productCode,
        String token, IBindCallback callback, LinearActuator actuator) {
        cloudDevice.transmitData(uplusId, productCode, token, new ICallback<Void>() {
            @Override
            public void onSuccess(Void param) {
                postProgress(callback, BindProgress.START_NETWORKING);
                // Completes the waiting runWithTimeout call. Progress is posted before the result,
                // so the caller sees START_NETWORKING before pairWithRetry returns.
                actuator.setResult(ErrorConst.RET_USDK_OK.toError());
            }

            @Override
            public void onFailure(uSDKError error) {
                actuator.setResult(error);
            }
        });
    }
}
