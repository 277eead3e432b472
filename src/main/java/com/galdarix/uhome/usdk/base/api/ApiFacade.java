/*
 * Singleton entry point that starts and stops the base service together with app-wide listeners.
 * startListening registers ForegroundTracker for activity lifecycle callbacks and
 * SystemEventReceiver for screen on/off broadcasts on the configured context, then starts
 * SdkBaseService and maps its result code to an ErrorConst. stopListening removes both
 * registrations before uninitializing the service. The class also exposes the tokens held in
 * SessionState and keeps a list of ForegroundListener objects guarded by the instance lock.
 */
package com.galdarix.uhome.usdk.base.api;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.galdarix.uhome.usdk.base.service.ForegroundTracker;
import com.galdarix.uhome.usdk.base.service.SdkBaseService;
import com.galdarix.uhome.usdk.base.service.SdkConfig;
import com.galdarix.uhome.usdk.base.service.SystemEventReceiver;

import java.util.ArrayList;
import java.util.List;

/**
 * 模块对外接口
 *
 */
public class ApiFacade {
    public static final int TYPE_NONE = 0;
    public static final int TYPE_FIRST = 1;
    public static final int TYPE_SECOND = 2;
    public static final int TYPE_THIRD = 3;

    /**
     * Holder idiom: the instance is created when getInstance first loads this nested class, with
     * no explicit locking.
     */
    private static class ApiFacadeHolder {
        private static ApiFacade INSTANCE = new ApiFacade();
    }

    private ApiFacade() {

    }

    public static ApiFacade getInstance() {
        return ApiFacadeHolder.INSTANCE;
    }

    /**
     * SDK初始化入口
     */
    public ErrorConst startListening() {
        Context context = SdkConfig.getInstance().getContext();
        // With no context configured, the listeners are not registered, but the service is still
        // started below.
        if (context != null) {
            // 应用程序前后台监听
            ((Application) context).registerActivityLifecycleCallbacks(ForegroundTracker.getInstance());

            // 系统广播监听
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(Intent.ACTION_SCREEN_ON);
            intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
            context.registerReceiver(SystemEventReceiver.getInstance(), intentFilter);
        }

        // Only the code of start()'s result is kept; callers can get the full error through
        // getLastError.
        return ErrorConst.getErrorConstById(SdkBaseService.getInstance().start().getCode());
    }

    /**
     * 获取底层服务的错误信息
     */
    public uSDKError getLastError() {
        return SdkBaseService.getInstance().getError();
    }

    /**
     * SDK去初始化入口
     */
    public ErrorConst stopListening() {
        Context context = SdkConfig.getInstance().getContext();
        if (context != null) {
            ((Application) context).unregisterActivityLifecycleCallbacks(ForegroundTracker.getInstance());
            // Catching the exception lets a stop without a matching start, or a second stop, still
            // reach uninit.
            try {
                context.unregisterReceiver(SystemEventReceiver.getInstance());
            } catch (IllegalArgumentException e) {
                // The receiver is not registered at this point.
            }
        }

        return SdkBaseService.getInstance().uninit();
    }

    public void submitRequest(ErrorCallback callback) {
        SdkBaseService.getInstance().startModule(callback);

    }

    /**
     * 获取登录授权token
     */
    public String getSessionToken() {
        return SessionState.getInstance().getAccessToken();
    }

    /**
     * 获取刷新授权token
     */
    public String getRefreshToken() {
        return SessionState.getInstance().getRefreshToken();
    }

    private List<ForegroundListener> listeners = new ArrayList<>();

    public synchronized List<ForegroundListener> getListeners() {
        // Returns a copy so callers can iterate without holding the lock, and so their changes to
        // the copy do not touch the stored list.
        return new ArrayList<>(listeners);
    }

    public synchronized void addListener(ForegroundListener listener) {
        // Null is ignored; adding the same listener twice stores it twice, and each remove call
        // drops only one occurrence.
        if (listener != null) {
            listeners.add(listener);
        }
    }

    public synchronized void removeListener(ForegroundListener listener) {
        if (listener != null) {
            listeners.remove(listener);
        }
    }

}
