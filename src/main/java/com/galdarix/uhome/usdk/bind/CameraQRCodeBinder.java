/*
 * Binds a camera to the user account. It first checks the Wi-Fi and device parameters and starts a
 * timeout timer, then opens a cloud bind time window. After that it calls a camera SDK's
 * bindDevice through reflection, passing dynamic-proxy callbacks. The QR-code callback either
 * hands a Bitmap to the user callback or reports a failure. The bind-result callback resolves the
 * device locally or searches for it remotely through DeviceFinder, which reports back through this
 * class's own ICallback methods. The shared timer gates every step: once onBindStatus cancels it,
 * later callbacks find it inactive and do nothing.
 */
package com.galdarix.uhome.usdk.bind;

import android.graphics.Bitmap;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.task.BackgroundTask;
import com.galdarix.library.common.util.ScheduledTask;
import com.galdarix.library.common.util.TimeUtils;
import com.galdarix.uhome.control.cloud.service.CloudControlService;
import com.galdarix.uhome.registry.CamClassRegistry;
import com.galdarix.uhome.trace.api.Trace;
import com.galdarix.uhome.usdk.api.uSDKDevice;
import com.galdarix.uhome.usdk.api.uSDKDeviceManager;
import com.galdarix.uhome.usdk.api.uSDKDeviceNetTypeConst;
import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.api.ICallback;
import com.galdarix.uhome.usdk.base.api.uSDKError;
import com.galdarix.uhome.usdk.config.DeviceFinder;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.concurrent.TimeUnit;

class CameraQRCodeBinder extends BindTask2 implements ICallback {

    /**
     * Bind parameters, kept typed here and also handed to the superclass constructor.
     */
    private CameraQRCodeBindInfo bindInfo3;

    /**
     * Created only by checkPrecondition. Its running state gates every callback, and its remaining
     * delay becomes the SDK timeout and the remote search timeout.
     */
    private ScheduledTask timer;

    /**
     * Reflection target resolved through CamClassRegistry. It must declare a static getInstance
     * and a bindDevice method with the six-argument signature used below.
     */
    private Class<?> innerSdkClass;

    /**
     * Set in bind. It receives QR images and all camera-SDK and timeout failures, while
     * sdkCallback receives the final device or the device-search failure.
     */
    private IBindCallback<uSDKDevice> userCallback;
    /**
     * Set in doBind from whatever callback the superclass passes in, so it may differ from
     * userCallback.
     */
    private IBindCallback<uSDKDevice> sdkCallback;

    private static final int SSID_MAX_LENGTH = 32;
    private static final int PASSWORD_MAX_LENGTH = 64;


    CameraQRCodeBinder(CameraQRCodeBindInfo bindInfo3) {
        super(bindInfo3);
        this.bindInfo3 = bindInfo3;
        this.innerSdkClass = CamClassRegistry.getEntranceClass();
    }

    @Override
    public uSDKError checkPrecondition() {

        // Returned only when every check below passes.
        uSDKError res = ErrorConst.RET_USDK_OK.toError();

        if (null == bindInfo3) {
            uSDKLogger.e("CFG&BD", "BD-INF", "illegal parameter uSDKSoftApConfigInfo is null");
            uSDKError error = ErrorConst.ERR_USDK_INVALID_PARAM.toError();
            error.setFailureReason("bindInfo=null");
            return error;
        }
        final String password = bindInfo3.getPassword();
        // An empty password is accepted; otherwise its length must be 8 to 64 inclusive, so 7
        // characters fail and 64 pass.
        if (!TextUtils.isEmpty(password)
                && (password.length() > PASSWORD_MAX_LENGTH
                || password.length() < 8) ) {
            uSDKLogger.e("CFG&BD", "BD-INF", "illegal parameter password length : " + password.length());
            uSDKError error = ErrorConst.ERR_USDK_PASSWORD_LENGTH_INVALID.toError();
            error.setFailureReason("password=" + password);
            return error;
        }
        final String ssid = bindInfo3.getSsid();
        // A null or empty SSID fails, as does any SSID longer than 32 characters.
        if (TextUtils.isEmpty(ssid) || ssid.length() > SSID_MAX_LENGTH) {
            uSDKLogger.e("CFG&BD", "BD-INF", "illegal parameter ssid : " + ssid);
            return ErrorConst.ERR_USDK_INVALID_PARAM.toError();
        }

        final String uplusID = bindInfo3.getUplusID();
        // && binds tighter than ||, so this rejects an empty ID or any length other than exactly
        // 32 or 64; for example, 40 fails.
        if (TextUtils.isEmpty(uplusID) || uplusID.length() != 32 && uplusID.length() != 64) {
            uSDKError error = ErrorConst.ERR_USDK_INVALID_PARAM.toError();
            error.setFailureReason("uplusID = " + uplusID);
            return error;
        }

        final int timeout = bindInfo3.getTimeout();
        // The timeout is in seconds and must be in the range 1 to 300.
        if (timeout <= 0 || timeout > 300) {
            uSDKError error = ErrorConst.ERR_USDK_INVALID_PARAM.toError();
            error.setFailureReason("timeout = " + timeout);
            return error;
        }

        // The timer is scheduled only after all checks pass, so a rejected request leaves no timer
        // and bindDevice later does nothing.
        timer = TimeUtils.schedule(bindInfo3.getTimeout(), TimeUnit.SECONDS, this::onTimeout);
        return res;
    }

    /**
     * Runs when the timer fires; the failure goes to userCallback, then onBindStatus cancels the
     * timer if it still reports running.
     */
    private void onTimeout() {
        uSDKLogger.d("Camera bind timeout!");
        uSDKError error = ErrorConst.ERR_USDK_BIND_DEVICE_TIMEOUT.toError();
        userCallback.onFailure(error);
        onBindStatus(error.getCode());
    }

    @Override
    public void bind(@NonNull IBindCallback<uSDKDevice> callback) {
        this.userCallback = callback;
        super.bind(callback);
    }

    @Override
    public void onSuccess(Object o) {
        onDeviceFound((uSDKDevice) o);
    }

    @Override
    protected void doBind(IBindCallback<uSDKDevice> callback) {
        this.sdkCallback = callback;
        // Opening the window is asynchronous; binding continues in
        // OpenWindowCallback.onWindowOpened or is retried from its onFailure.
        openUserTimeWindow(new OpenWindowCallback(this));
    }

    private void bindDevice() {
        if (isTimerActive()) {
            uSDKLogger.d("Camera bind by inner sdk start!");
            // The SDK gets only the time left on the overall timer rather than the full configured
            // timeout.
            int timeout = (int) timer.getDelaySeconds();
            try {
                // The camera SDK is only reachable through reflection
                Method method = this.innerSdkClass.getDeclaredMethod("getInstance");
                // The target is null because getInstance is invoked as a static method.
                Object binder = method.invoke(null);
                // Both interfaces are needed twice: to build the exact bindDevice signature and to
                // create the proxies passed to it.
                Class<?> hcCallbackInterface = CamClassRegistry.loadClass("ihcCallback");
                Class<?> realBindDeviceCallBackInterface = CamClassRegistry.loadClass("deviceCallback");
                method = this.innerSdkClass.getDeclaredMethod("bindDevice",
                        String.class,
                        String.class,
                        String.class,
                        int.class,
                        hcCallbackInterface,
                        realBindDeviceCallBackInterface);
                method.invoke(binder,
                        bindInfo3.getSsid(),
                        bindInfo3.getPassword(),
                        bindInfo3.getUplusID(),
                        timeout,
                        createHcCallbackProxy(hcCallbackInterface),
                        createDeviceCallbackProxy(realBindDeviceCallBackInterface));

            } catch (Exception e) {
                // Reflection errors end the bind and are reported to the caller.
                uSDKLogger.e("bindCamera excp -> %s", e);
                // Any reflection or invocation error ends the bind: it is reported to userCallback
                // and the timer is cancelled.
                uSDKError error = ErrorConst.ERR_USDK_CAMERA_SDK_COMMON_ERROR.toError();
                error.setFailureReason(String.valueOf(e));
                userCallback.onFailure(error);
                onBindStatus(error.getCode());
            }
        }
    }

    /**
     * @param evil cam 二维码结果返回接口
     * @return evil proxy
     */
    private Object createHcCallbackProxy(Class<?> evil) {
        // Only onCallback is forwarded, with its first argument; every other interface method is
        // logged and returns null.
        return Proxy.newProxyInstance(evil.getClassLoader(), new Class[] {evil}, (proxy, method, args) -> {
            String methodName = method.getName();
            uSDKLogger.d("HCCallback proxy method = %s", methodName);
            if ("onCallback".equals(methodName)) {
                onQrCodeResult(args[0]);
            }
            return null;
        });
    }


    private Object createDeviceCallbackProxy(Class<?> evil) {
        // onSuccess and onFailure are routed by name with their first argument; other methods are
        // only logged.
        return Proxy.newProxyInstance(evil.getClassLoader(), new Class[] {evil}, (proxy, method, args) -> {
            String methodName = method.getName();
            uSDKLogger.d("IHCBindDeviceCallback proxy method = %s", methodName);
            if ("onSuccess".equals(methodName)) {
                onBindSuccess(args[0]);
            } else if ("onFailure".equals(methodName)) {
                onBindFailure(args[0]);
            }
            return null;
        });
    }

    /**
     * Decides success by comparing this result's error code with the code of the registry class's
     * static SUCCESS constant.
     */
    public void onQrCodeResult(Object errorResult) {
        try {
            if (isTimerActive()) {
                uSDKLogger.d("Camera bind by inner sdk qrcode result = %s", errorResult);
                String errorCode = readErrorCode(errorResult);
                Class<?> errorResultClass = CamClassRegistry.loadClass("errorResult");
                Field successField = errorResultClass.getDeclaredField("SUCCESS");
                // The field may be non-public, and get(null) works because SUCCESS is static.
                if (!successField.isAccessible()) {
                    successField.setAccessible(true);
                }
                String successCode = readErrorCode(successField.get(null));
                // The result data is read before branching, and it is used only on the success
                // path, as a Bitmap.
                Method method = errorResult.getClass().getDeclaredMethod("getResultData");
                Object resultData = method.invoke(errorResult);
                // On success the timer is not cancelled, because showing the QR code is an
                // intermediate step and the device callback ends the bind later.
                if (successCode.equals(errorCode)) {
                    ((DefaultBindCallback)userCallback).onQRCodeImage((Bitmap) resultData);
                } else {
                    uSDKError error = buildError(errorResult);
                    userCallback.onFailure(error);
                    onBindStatus(error.getCode());
                }
            } else {
                uSDKLogger.d("Camera bind by inner sdk qrcode return timeout in total time!");
            }
        } catch (Exception e) {
            // Exceptions are only logged, so the bind keeps running until the timer fires or
            // another callback ends it.
            uSDKLogger.e("onCallback excp -> %s", e);
        }
    }

    private void openUserTimeWindow(ICallback<Void> cb) {
        // Passes a null Trace; the result arrives on cb.
        CloudControlService.getInstance().openBindTimeWindow((Trace) null, cb);
    }

    /**
     * Holds the binder through a WeakReference, so scheduled retries do not keep it reachable;
     * once it is collected, callbacks do nothing.
     */
    static class OpenWindowCallback implements ICallback {

        /**
         * Changes only the log text; it becomes true after the first failure and stays true.
         */
        boolean retrying;

        WeakReference<CameraQRCodeBinder> ownerRef;

        OpenWindowCallback(CameraQRCodeBinder owner) {
            this.ownerRef = new WeakReference<>(owner);
        }

        @Override
        public void onSuccess(Object o) {
            onWindowOpened((Void) o);
        }

        public void onWindowOpened(Void v) {
            if (retrying) {
                uSDKLogger.d("Camera bind retry open user time window success!");
            } else {
                uSDKLogger.d("Camera bind open user time window success!");
            }
            CameraQRCodeBinder owner = ownerRef.get();
            if (null != owner) {
                owner.bindDevice();
            }
        }

        @Override
        public void onFailure(uSDKError error) {
            if (retrying) {
                uSDKLogger.d("Camera bind retry open user time window fail = %s", error);
            } else {
                uSDKLogger.d("Camera bind open user time window fail = %s", error);
            }
            CameraQRCodeBinder owner = ownerRef.get();
            // Retries every 500 ms for as long as the timer runs, so the loop ends on timeout or
            // cancellation, or once the owner is gone.
            if (null != owner && owner.isTimerActive()) {
                // Retry after a short delay while the bind has not timed out
                retrying = true;
                BackgroundTask.schedule(() -> registerCallback(owner), 500, TimeUnit.MILLISECONDS);
            }
        }

        private void registerCallback(CameraQRCodeBinder owner) {
            // Reuses this same instance, so the retrying flag carries over to later attempts.
            owner.openUserTimeWindow(this);
        }

    }

    @Override
    protected void notifyError(ICallback<uSDKDevice> callback, uSDKError error) {
        // With a null callback the error is logged and dropped.
        if (null == callback) {
            uSDKLogger.i(String.format("bindDevice error = %s ,but callback is null", error));
            return;
        }
        callback.onFailure(error);
    }

    @Override
    protected void initTrace() {

    }

    @Override
    protected void reportErrorCode(int i) {

    }

    private void onBindSuccess(Object bindDeviceResult) {
        uSDKLogger.d("Camera bind by inner sdk success : %s", bindDeviceResult);
        if (isTimerActive()) {
            try {
                // getDeclaredMethod looks only at the runtime class's own methods, not inherited
                // ones; the same applies in readErrorCode and readErrorInfo.
                Method method = bindDeviceResult.getClass().getDeclaredMethod("getDeviceId");
                String deviceId = (String) method.invoke(bindDeviceResult);
                uSDKLogger.d("Reflect deviceId = %S", deviceId);
                uSDKDevice device = uSDKDeviceManager.getSingleInstance().getDevice(deviceId);
                // A device that is unknown or lacks remote connectivity is searched for remotely
                // within the milliseconds left, and results return through this class's onSuccess
                // and onFailure.
                if (device == null || !device.isNetTypeContain(uSDKDeviceNetTypeConst.NET_REMOTE)) {
                    DeviceFinder.getInstance().findDeviceRemote(deviceId, timer.getDelay(TimeUnit.MILLISECONDS), true, this);
                } else {
                    onDeviceFound(device);
                }
            }  catch (Exception e) {
                // Errors here are only logged and leave the timer running until it fires.
                uSDKLogger.e("onCameraBindSuccess excp -> %s", e);
            }
        }
    }

    private void onBindFailure(Object failResult) {
        uSDKLogger.d("Camera bind by inner sdk fail : %s", failResult);
        // Ignored once the timer has stopped, so a late SDK failure after timeout or success is
        // dropped.
        if (isTimerActive()) {
            try {
                uSDKError error = buildError(failResult);
                userCallback.onFailure(error);
                onBindStatus(error.getCode());

            }  catch (Exception e) {
                uSDKLogger.w("onCameraBindFailure excp -> %s", e);
            }
        }
    }

    /**
     * The SDK's error code goes into the failure reason and its error info into the description,
     * under one common camera SDK error.
     */
    private uSDKError buildError(Object errorResult) throws
            NoSuchMethodException, InvocationTargetException, IllegalAccessException {

        uSDKError error = ErrorConst.ERR_USDK_CAMERA_SDK_COMMON_ERROR.toError();
        String errorCode = readErrorCode(errorResult);
        String errorInfo = readErrorInfo(errorResult);
        error.setFailureReason(errorCode);
        error.setDescription(errorInfo);
        return error;
    }

    private String readErrorCode(Object errorResult) throws
            NoSuchMethodException, InvocationTargetException, IllegalAccessException {

        Method method = errorResult.getClass().getDeclaredMethod("getErrorCode");
        return (String) method.invoke(errorResult);
    }

    private String readErrorInfo(Object errorResult) throws
            NoSuchMethodException, InvocationTargetException, IllegalAccessException {

        Method method = errorResult.getClass().getDeclaredMethod("getErrorInfo");
        return (String) method.invoke(errorResult);
    }

    /**
     * Reached directly from onBindSuccess or through DeviceFinder's onSuccess, and it finishes the
     * bind with an OK status.
     */
    public void onDeviceFound(uSDKDevice device) {
        uSDKLogger.d("Camera device founded! deviceID = %s", device.getDeviceId());

        if (isTimerActive()) {
            sdkCallback.onSuccess(device);

            onBindStatus(ErrorConst.RET_USDK_OK.getErrorId());
        }
    }

    @Override
    public void onFailure(uSDKError error) {
        uSDKLogger.d("Camera device founded fail error = %s", error);
        if (isTimerActive()) {
            sdkCallback.onFailure(error);
            onBindStatus(error.getCode());
        }
    }

    private boolean isTimerActive() {
        // Null until checkPrecondition succeeds, so every gated step is skipped before then.
        return timer != null && timer.isRunning();
    }

    @Override
    protected void onBindStatus(int i) {
        // The status code is not used here; ending a bind means cancelling the timer, and that
        // cancellation is what turns every later callback into a no-op.
        if (isTimerActive()) {
            timer.cancel();
        }
    }

}
