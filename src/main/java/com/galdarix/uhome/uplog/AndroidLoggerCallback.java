/*
 * Reroutes java.util.logging output on Android when UpLoggerManager runs its init callback. The
 * root logger's handler whose class name matches the Android internal handler is removed, and an
 * UpLoggingHandler backed by an AndroidLoggingPrinter is added in its place. A static
 * AtomicBoolean lets the swap run at most once, so any later callback only logs an info line
 * through the default logger.
 */
package com.galdarix.uhome.uplog;

import android.util.Log;

import com.galdarix.uhome.uplog.core.UpLoggerCreator;
import com.galdarix.uhome.uplog.core.UpLoggerManager;
import com.galdarix.uhome.uplog.core.UpLoggingHandler;
import com.galdarix.uhome.uplog.core.UpLoggingPrinter;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Handler;
import java.util.logging.LogManager;
import java.util.logging.Logger;

/**
 * 替换安卓默认的日志Handler，使java.util.logging的日志通过UpLoggingHandler输出
 */
public class AndroidLoggerCallback implements UpLoggerManager.OnInitCallback {
    private final static String ANDROID_HANDLER = "com.android.internal.logging.AndroidHandler";

    private static AtomicBoolean isAndroidLoggingHandlerReplaced = new AtomicBoolean(false);

    @Override
    public void onInit() {
        tryFixAndroidLoggingHandler();
    }

    private static void tryFixAndroidLoggingHandler() {
        // compareAndSet lets exactly one caller win even when several threads call onInit at the
        // same moment; every other caller sees true and returns.
        if (!isAndroidLoggingHandlerReplaced.compareAndSet(false, true)) {
            UpLoggerManager.getDefaultLogger().info("android logging handler has been replaced !");
            return;
        }

        fixAndroidLoggingHandler();
    }

    private static void fixAndroidLoggingHandler() {
        String logTag = UpLoggerCreator.class.getSimpleName();
        Logger rootLogger = LogManager.getLogManager().getLogger("");
        Handler androidHandler = null;
        Handler[] handlers = rootLogger.getHandlers();
        for (Handler handler : handlers ) {
            // Handlers are matched by class-name string, so the code needs no compile-time
            // reference to the internal Android class.
            if (ANDROID_HANDLER.equals(handler.getClass().getName())) {
                androidHandler = handler;
                break;
            }
        }

        // A missing Android handler only produces a warning; the UpLoggingHandler is still added
        // below.
        if (androidHandler == null) {
            Log.w( logTag, "android logging handler has been replaced !");
        }
        rootLogger.removeHandler(androidHandler);
        UpLoggingHandler uplogHandler = new UpLoggingHandler();
        UpLoggingPrinter printer = new AndroidLoggingPrinter();
        uplogHandler.setPrinter(printer);
        rootLogger.addHandler(uplogHandler);

        Log.d(logTag, "replace handler: " + androidHandler + " -> " + uplogHandler);
    }
}
