/*
 * Switches verbose logging on or off in four separate logging back ends at once, and separately
 * stores a persistent debug preference. setLogDebug passes the one flag to the app logger, the
 * analytics logger, the cloud logger and the SDK logger. The first three take effect at once on
 * the calling thread; the SDK level is applied five seconds later on the Android main thread. The
 * stored flag read by isDebug is independent: setLogDebug never writes it, and setDebugFlag
 * changes no log level.
 */
package com.galdarix.uhome.uplustv.seasia.util;

import android.content.Context;

import com.galdarix.uhome.core.util.Log;
import com.galdarix.uhome.uAnalytics.LogLevel;
import com.galdarix.uhome.uAnalytics.MobEvent;
import com.galdarix.uhome.uplog.UpLoggerInjection;
import com.galdarix.uhome.uplog.core.UpLogLevel;
import com.galdarix.uhome.uplus.base.UpPreference;
import com.galdarix.uhome.usdk.api.interfaces.IuSDKCallback;
import com.galdarix.uhome.usdk.api.uSDKErrorConst;
import com.galdarix.uhome.usdk.api.uSDKLogLevelConst;
import com.galdarix.uhome.usdk.api.uSDKManager;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

@SuppressWarnings("WeakerAccess")
public class DebugUtils {
    /**
     * Only the analytics call reads this context.
     */
    private Context ctx;

    public DebugUtils(Context ctx) {
        this.ctx = ctx;
    }

    /**
     * @brief  set log debug flag
     * @param isDebug local debug state, if TRUE, logcat will display all logs for debugging;
     *          if FALSE, logcat will display Error level logs.
     */
    public void setLogDebug(boolean isDebug){
        setAppDebugFlag(isDebug);
        setAnalyticsDebugFlag(isDebug);
        setUpCloudDebugFlag(isDebug);
        setUsdkDebugFlagTimer(isDebug);
    }

    /**
     * Sets both the default debug switch and the logger level, so turning debug off leaves only
     * ERROR output from the app logger.
     */
    public void setAppDebugFlag(boolean isDebug){
        UpLoggerInjection.provideSettings().setDefaultDebugEnabled(isDebug);

        UpLoggerInjection.provideManager().setLoggerLevel(isDebug ? UpLogLevel.DEBUG : UpLogLevel.ERROR);
    }

    /* Applies the uSDK log flag after a 5 second delay. */
    public void setUsdkDebugFlagTimer(final boolean isDebug) {
        // The timer emits one value after the delay. The returned subscription is not kept, so a
        // pending call cannot be cancelled from here, and two quick calls both fire.
        Observable.timer(5, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        setUsdkDebugFlag(isDebug);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                    }
                });
    }

    public void setUsdkDebugFlag(boolean isDebug){
        uSDKLogLevelConst logLevel = uSDKLogLevelConst.USDK_LOG_ERROR;
        if (isDebug) {
            logLevel = uSDKLogLevelConst.USDK_LOG_DEBUG;
        }
        // The callback only logs the returned error id and value; the caller is not told whether
        // initialisation failed.
        uSDKManager.getSingleInstance().initLog(logLevel, false, new IuSDKCallback() {
            @Override
            public void onCallback(uSDKErrorConst uSDKErrorConst) {
                Log.d("DebugUtils", "errorId=" + uSDKErrorConst.getErrorId()
                        + ", value=" + uSDKErrorConst.getValue());
            }
        });
    }

    public void setAnalyticsDebugFlag(boolean isDebug) {
        // Off means INFO here, not ERROR as in the other loggers, so analytics keeps its
        // informational output.
        LogLevel level = LogLevel.INFO;
        if (isDebug) {
            level = LogLevel.DEBUG;
        }
        MobEvent.setLogLevel(ctx, level);
    }

    public void setUpCloudDebugFlag(boolean isDebug) {
        com.galdarix.uhome.upcloud.Log.setDebug(isDebug);
    }

    public static void setDebugFlag(boolean enable) {
        // Stored under key "debug" in the "MAIN" preference store; isDebug reads the same pair and
        // returns false until this has been called.
        UpPreference.getInstance("MAIN").putBoolean("debug", enable);
    }

    public static boolean isDebug() {
        return UpPreference.getInstance("MAIN").getBoolean("debug", false);
    }
}
