/*
 * Delivers success, failure and error-code results to callbacks on the Android main thread, and
 * logs a warning tagged with the calling site when the callback or payload is null. A null
 * callback drops the call, but a null result, error or code is still delivered. The ICallback
 * paths run inline when already on the main thread, while the ErrorCallback path always goes
 * through MainThreadExecutor.
 */
package com.galdarix.uhome.usdk.base.util;

import android.os.Looper;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.task.MainThreadExecutor;
import com.galdarix.uhome.usdk.base.api.ErrorCallback;
import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.api.ICallback;
import com.galdarix.uhome.usdk.base.api.uSDKError;

/**
 * 回调工具类
 */
public class CallbackUtils {

    public static <T> void successCallback(final ICallback<T> callback, final T result) {
        if (callback == null) {
            uSDKLogger.w("CallbackUtils.successCallback%s with null callback", getCallerInfo());
            return;
        }
        if (result == null) {
            uSDKLogger.w("CallbackUtils.successCallback%s with null result", getCallerInfo());
        }
        // Comparing loopers tells whether the current thread is the main thread; only other
        // threads post, so on the main thread onSuccess runs before this method returns.
        if (Looper.getMainLooper() != Looper.myLooper()) {
            MainThreadExecutor.getInstance().runOnMainThread(() -> deliverSuccess(callback, result));
        } else {
            callback.onSuccess(result);
        }
    }

    public static <T> void deliverSuccess(ICallback<T> callback, T result) {
        callback.onSuccess(result);
    }

    public static void failureCallback(final ICallback callback, final uSDKError error) {
        if (callback == null) {
            uSDKLogger.w("CallbackUtils.failureCallback%s with null callback", getCallerInfo());
            return;
        }
        if (error == null) {
            uSDKLogger.w("CallbackUtils.failureCallback%s with null error", getCallerInfo());
        }
        if (Looper.getMainLooper() != Looper.myLooper()) {
            MainThreadExecutor.getInstance().runOnMainThread(() -> deliverFailure(callback, error));
        } else {
            callback.onFailure(error);
        }
    }

    public static void deliverFailure(ICallback callback, uSDKError error) {
        callback.onFailure(error);
    }

    public static void simpleCallback(final ErrorCallback callback, final ErrorConst code) {
        if (callback == null) {
            uSDKLogger.w("CallbackUtils.simpleCallback%s with null callback", getCallerInfo());
            return;
        }
        if (code == null) {
            uSDKLogger.w("CallbackUtils.simpleCallback%s with null error", getCallerInfo());
        }
        // Unlike the ICallback paths there is no looper check here, so every call goes through
        // MainThreadExecutor, even one made on the main thread.
        MainThreadExecutor.getInstance().runOnMainThread(() -> deliverCallback(callback, code));
    }

    private static void deliverCallback(ErrorCallback callback, ErrorConst code) {
        callback.onCallback(code);
    }

    /**
     * An error-code callback gets its result as simpleCallback hands it, success or failure alike.
     */
    public static void successCallback(final ErrorCallback callback, final ErrorConst code) {
        simpleCallback(callback, code);
    }

    /**
     * As with the success variant, the method name marks intent only, and the code reaches the
     * callback unchanged.
     */
    public static void failureCallback(final ErrorCallback callback, final ErrorConst code) {
        simpleCallback(callback, code);
    }

    /**
     * 获取调用栈信息
     */
    protected static String getCallerInfo() {
        StackTraceElement[] traceElement = new Throwable().getStackTrace();
        // Index 0 is this method, 1 the CallbackUtils method that called it, and 2 the outside
        // caller, whose file, method and line, for example [Foo.java-bar-42], are added to the
        // warning.
        if (traceElement == null || traceElement.length < 3) {
            return "";
        }
        return String.format("[%s-%s-%s]",
                traceElement[2].getFileName(),
                traceElement[2].getMethodName(),
                traceElement[2].getLineNumber()
        );
    }

}
