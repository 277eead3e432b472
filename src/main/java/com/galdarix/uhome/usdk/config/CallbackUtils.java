package com.galdarix.uhome.usdk.config;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.uhome.usdk.api.interfaces.IuSDKCallback;
import com.galdarix.uhome.usdk.api.uSDKErrorConst;

/**
 * Utility class for {@link com.galdarix.uhome.usdk.api.interfaces.IuSDKCallback}.
 */
@Deprecated
public class CallbackUtils extends com.galdarix.uhome.usdk.base.util.CallbackUtils {



    /**
     * Notify callback called with the result on main thread.
     * @param callback The uSDKCallback which need to be called
     * @param result The callback's call state
     */
    @Deprecated
    public static void notifyCallback(final IuSDKCallback callback, final uSDKErrorConst result) {
        if (callback == null) {
            uSDKLogger.w("CallbackUtils.uSDKCallback %s with null callback", getCallerInfo());
            return;
        } else if (result == null) {
            uSDKLogger.w("CallbackUtils.uSDKCallback %s with null error", getCallerInfo());
        }

        // Returns before the callback runs, which happens later on the main thread.
        com.galdarix.library.common.task.MainThreadExecutor.getInstance().runOnMainThread(()->invokeCallback(callback,result));
    }


    private static void invokeCallback(IuSDKCallback callback, uSDKErrorConst result) {
        callback.onCallback(result);
    }

}
