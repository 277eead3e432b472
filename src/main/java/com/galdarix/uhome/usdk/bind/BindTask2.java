/*
 * Runs a device bind in a fixed order. bind() stamps an absolute deadline from the timeout and
 * builds the trace, then passes three gates: isBindable, the SDK being in the started state, and
 * checkPrecondition. Only then does it hand control to the subclass's doBind with a wrapping
 * callback. Each early exit reports the error code and fails the caller's callback. The wrapper
 * forwards each outcome to the caller first, then reports the code (0 on success) and calls
 * onBindStatus. Subclasses store the device and extra ids, which postProgress and bindToCloud read
 * when they run.
 */
package com.galdarix.uhome.usdk.bind;

import androidx.annotation.NonNull;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.task.MainThreadExecutor;
import com.galdarix.uhome.trace.api.TraceNode;
import com.galdarix.uhome.usdk.api.uSDKDevice;
import com.galdarix.uhome.usdk.api.uSDKManager;
import com.galdarix.uhome.usdk.api.uSDKState;
import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.api.ICallback;
import com.galdarix.uhome.usdk.base.api.uSDKError;
import com.galdarix.uhome.usdk.base.util.CallbackUtils;

/**
 * 绑定实现框架
 */
public abstract class BindTask2 {
    /**
     * Set by subclasses through setIds. It is read when progress or a cloud bind actually runs,
     * not when it is scheduled.
     */
    private String devId;
    protected BindInfo bindInfo;
    private TraceNode							traceNode;
    private String extraId;

    /**
     * Absolute time in epoch milliseconds. It stays 0 until bind() runs, so getDeadline and
     * getRemainingTime are meaningful only after that.
     */
    private long deadline;

    protected BindTask2(@NonNull BindInfo bindInfo) {
        this.bindInfo = bindInfo;
    }

    protected void setIds(String devId, String extraId) {

        this.devId = devId;

        this.extraId = extraId;
    }

    public String getDevId() {
        return devId;
    }

    public void setExtraId(String extraId) {
        this.extraId = extraId;
    }

    public String getExtraId() {
        return extraId;
    }

    public TraceNode getTraceNode() {
        return traceNode;
    }

    public void setTraceNode(TraceNode traceNode) {
        this.traceNode = traceNode;
    }

    public void bind(@NonNull final IBindCallback<uSDKDevice> callback) {
        // The timeout is in seconds, for example 90 gives now + 90000 ms. It is set before doBind
        // so that subclasses computing remaining time see the current bind.
        deadline = bindInfo.getTimeout() * 1000 + System.currentTimeMillis();
        // Runs before every gate so the trace node exists before any error code is reported.
        initTrace();
        // This exit does not call onBindStatus, unlike the two exits below.
        if (!isBindable()) {
            reportErrorCode(ErrorConst.ERR_USDK_DEVICE_IS_IN_BINDING.getErrorId());
            notifyError(callback, ErrorConst.ERR_USDK_DEVICE_IS_IN_BINDING.toError());
            return;
        }

        if (uSDKState.STATE_STARTED != uSDKManager.getSingleInstance().getSDKState()) {
            uSDKError error = ErrorConst.ERR_USDK_UNSTARTED.toError();
            reportErrorCode(error.getCode());
            notifyError(callback, error);
            onBindStatus(error.getCode());
            return;
        }

        uSDKError error = checkPrecondition();
        // Success is an error object that matches RET_USDK_OK, not a null value.
        if (!error.matches(ErrorConst.RET_USDK_OK)) {
            reportErrorCode(error.getCode());
            notifyError(callback, error);
            onBindStatus(error.getCode());
            return;
        }

        // In both outcomes the caller's callback runs before reportErrorCode and onBindStatus.
        doBind(new IBindCallback<uSDKDevice>() {

            @Override
            public void onSuccess(uSDKDevice device) {
                callback.onSuccess(device);
                reportErrorCode(0);
                onBindStatus(0);
            }

            @Override
            public void onFailure(uSDKError error) {
                callback.onFailure(error);
                reportErrorCode(error.getCode());
                onBindStatus(error.getCode());
            }

            @Override
            public void switchNetworkNotify() {
                callback.switchNetworkNotify();
            }

            @Override
            public void notifyProgress(BindProgress progress, String devId, String extraId) {
                callback.notifyProgress(progress, devId, extraId);
            }
        });
    }

    /**
     * Hook with an empty default. It receives 0 on success or the failing error code.
     */
    protected void onBindStatus(int code) {

    }

    protected abstract void reportErrorCode(final int errorCode);

    protected abstract void initTrace();

    protected long getDeadline() {
        return deadline;
    }

    /**
     * Turns negative once the deadline has passed; callers get no clamping.
     */
    protected long getRemainingTime() {
        return deadline - System.currentTimeMillis();
    }

    /**
     * check something here
     * @return error or ok
     */
    protected uSDKError checkPrecondition() {
        return ErrorConst.RET_USDK_OK.toError();
    }

    @Deprecated
    protected void legacyBind(IBindCallback<uSDKDevice> callback) {
        throw new IllegalStateException("not impl");
    }

    @Deprecated
    protected void oldBind(IBindCallback<uSDKDevice> callback) {
        throw new IllegalStateException("not impl");
    }

    protected abstract void doBind(IBindCallback<uSDKDevice> callback);

    public void bindDevice(IBindCallback<uSDKDevice> callback) {
        throw new IllegalStateException("not impl");
    }

    protected void attachDevice(uSDKDevice device, ICallback<uSDKDevice> callback) {
        throw new IllegalStateException("not impl");
    }

    /**
     * On success the device goes to the callback only if the callback is non-null. A failure goes
     * through notifyError, which logs instead when the callback is null.
     */
    protected void bindToCloud(final String accessToken, long accountId, TraceNode owner, final ICallback<uSDKDevice> callback) {
        DeviceBinder.getInstance().bindDeviceOnCloud(devId, extraId, null, accessToken, accountId, owner,
            new ICallback<uSDKDevice>() {

                @Override
                public void onSuccess(uSDKDevice device) {
                    deliverDevice(device);
                }

                @Override
                public void onFailure(uSDKError error) {
                    notifyError(callback, error);
                }

                private void deliverDevice(uSDKDevice device) {
                    if (callback != null) {
                        callback.onSuccess(device);
                    }
                }
            });
    }

    /**
     * Failures with a null callback are logged and dropped rather than thrown.
     */
    protected void notifyError(ICallback<uSDKDevice> callback, uSDKError error) {
        if (callback == null) {
            uSDKLogger.i(String.format("bindDevice error = %s ,but callback is null", error));
        } else {
            CallbackUtils.failureCallback(callback, error);
        }
    }

    protected boolean isBindable() {
        return true;
    }

    protected void postProgress(IBindCallback<uSDKDevice> callback, BindProgress progress) {
        // Always posts the update, even when called on the main thread, so progress is delivered
        // asynchronously.
        MainThreadExecutor.getInstance().runOnMainThread(() -> notifyProgress2(callback, progress));
    }

    /**
     * Reads devId and extraId when the posted task runs, so an extra id set after posting is still
     * included.
     */
    private void notifyProgress2(IBindCallback callback, BindProgress progress) {
        callback.notifyProgress(progress, this.devId, this.extraId);
    }
}
