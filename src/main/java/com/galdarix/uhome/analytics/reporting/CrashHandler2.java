/*
 * Installs a single CrashHandler2 as the JVM default uncaught-exception handler while the
 * persisted local_set_exception flag is true, which is its default. The instance remembers the
 * handler that was the default when it was first created. Disabling restores that handler, but
 * only if a CrashHandler2 is currently the default. On a crash, the exception is stored for later
 * upload, logged, and the process is killed without passing the exception on to the previous
 * handler.
 */
package com.galdarix.uhome.analytics.reporting;

import android.content.Context;
import android.os.Process;

import com.galdarix.uhome.analytics.util.AppUtils;
import com.galdarix.library.common.util.SharedPrefsStore;
import com.zalteno.library.common.log.Logger2;

import java.lang.Thread.UncaughtExceptionHandler;

public class CrashHandler2 implements UncaughtExceptionHandler {

    private static CrashHandler2 instance;
    private UncaughtExceptionHandler previousHandler;
    private Context context;

    /**
     * 从配置文件中设置是否保存异常
     *
     * @param context
     */
    public synchronized static void enableCatchFromPrefs(Context context) {
        // Reads the persisted setting, with true as the default, and then applies it.
        Boolean enable = SharedPrefsStore.getInstance(context).getBoolean("local_set_exception", true);
        applyCatchSetting(context, enable);
    }

    /**
     * 同步异常保存在配置文件
     *
     * @param context
     * @param enabled
     */
    public synchronized static void setExceptionCatchEnabled(Context context, boolean enabled) {
        // The setting is persisted first, so enableCatchFromPrefs applies the same choice on the
        // next launch.
        SharedPrefsStore.getInstance(context).putBoolean("local_set_exception", enabled);
        applyCatchSetting(context, enabled);
    }

    private static void applyCatchSetting(Context context, Boolean enable) {
        Logger2.debug("setExceptionCatchEnabled:" + enable);
        if (context == null) {
            return;
        }
        if (enable) {
            // The instance is created only once, so previousHandler is the default at the first
            // enable. Enabling again reinstalls the same instance without capturing a handler
            // installed later.
            if (instance == null) {
                instance = new CrashHandler2(context.getApplicationContext(),
                        Thread.getDefaultUncaughtExceptionHandler());
            }
            Thread.setDefaultUncaughtExceptionHandler(instance);
        } else {
            UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            // Only undone when this handler is the current default. If another handler replaced
            // it, or the saved previous handler is null, the default stays as it is.
            if (defaultHandler != null && defaultHandler instanceof CrashHandler2) {
                UncaughtExceptionHandler previousHandler = ((CrashHandler2) defaultHandler).getPreviousHandler();
                if (previousHandler != null) {
                    Thread.setDefaultUncaughtExceptionHandler(previousHandler);
                }
            }
        }
    }

    private CrashHandler2(Context context, UncaughtExceptionHandler previousHandler) {
        this.context = context;
        this.previousHandler = previousHandler;
    }

    private UncaughtExceptionHandler getPreviousHandler() {
        return previousHandler;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        // Stored through saveToDatabase, so it is uploaded by a batch send after the next start.
        // The method does nothing when the context or the throwable is null.
        AnalyticsFacade.saveThrowable(context, throwable);
        Logger2.error("uAnaytics caught the exception\n" + thread + "\n" +
                (throwable == null ? "" : AppUtils.stackTraceToString(throwable)));
        // The previous handler is never called; the process ends here.
        Process.killProcess(Process.myPid());
    }
}
