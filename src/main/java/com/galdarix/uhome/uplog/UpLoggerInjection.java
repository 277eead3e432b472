/*
 * Boots the logging library on Android. A lazily created singleton calls
 * UpLoggerManager.initialize with an AndroidLoggerCallback, applies the caller's debug flag, and,
 * when an external cache folder exists, turns on appended rotating log files there. The resulting
 * manager is published through an AtomicReference for provideManager and provideSettings. Before
 * initialize, provideManager returns null and provideSettings throws.
 */
package com.galdarix.uhome.uplog;

import android.content.Context;

import com.galdarix.uhome.uplog.core.UpLogger;
import com.galdarix.uhome.uplog.core.UpLoggerManager;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/**
 * 日志库的初始化入口，初始化{@link UpLoggerManager}并设置默认配置
 */
public class UpLoggerInjection {

    /**
     * Set only after loggerRef has been filled, so a true value means provideManager returns a
     * non-null manager.
     */
    private final AtomicBoolean initialized = new AtomicBoolean(false);
    private final AtomicReference<UpLoggerManager> loggerRef = new AtomicReference<>();

    public static void initialize(Context context) {
        initialize(context, false);
    }

    /**
     * Only the first call with a non-null context has any effect, because onInit returns early
     * once initialized is set.
     */
    public static void initialize(Context context, boolean isDebugEnabled) {
        if (context == null) {
            throw new IllegalArgumentException("The context cannot be NULL. Abort.");
        }
        UpLoggerInjection injection = UpLoggerInjection.getInstance();
        injection.onInit(context, isDebugEnabled);
    }

    public static UpLoggerInjection getInstance() {
        return Singleton.INSTANCE;
    }

    /**
     * The holder class is loaded on the first getInstance call, and class loading makes that
     * creation thread-safe without locks.
     */
    private static class Singleton {
        private static final UpLoggerInjection INSTANCE = new UpLoggerInjection();
    }

    private UpLoggerInjection() {

    }

    /**
     * Returns null until initialize has completed.
     */
    public static  UpLoggerManager provideManager() {
        return getInstance().loggerRef.get();
    }

    public static UpLoggerManager.Settings provideSettings() {
        UpLoggerManager manager = provideManager();
        if (manager == null)
            throw new RuntimeException("Please call initialize first.");

        return manager.getSettings();
    }

    private void onInit(Context context, boolean isDebugEnabled) {
        // Repeat calls are ignored even if they pass a different debug flag, so the first flag
        // stays in force.
        if (initialized.get()) {
            return;
        }

        UpLoggerManager.initialize(new AndroidLoggerCallback());
        UpLoggerManager loggerManager = UpLoggerManager.getInstance();

        // All Logger debug flag and file save flag are same,
        // If want special Logger, use 'setDebugEnabled' and 'setSaveToFile' method.
        UpLoggerManager.Settings settings = loggerManager.getSettings();

        settings.setDefaultDebugEnabled(isDebugEnabled);

        // getExternalCacheDir can return null when external storage is unavailable, in which case
        // file output keeps the manager default of false.
        File externalCacheDir = context.getExternalCacheDir();
        if (externalCacheDir != null) {
            // Log files are saved only when the external cache folder is available
            settings.setDefaultSaveFolder(externalCacheDir.getAbsolutePath());
            settings.setDefaultSaveToFile(true);
            settings.setDefaultAppendFile(true);
            settings.setDefaultFileCount(UpLogger.Config.DEFAULT_FILE_COUNT);
            // 8*1024 = 8192 bytes per file, replacing the 2 MB manager default; with
            // DEFAULT_FILE_COUNT of 10, rotation keeps at most about 80 KB of logs.
            settings.setDefaultMaxFileSize(8*1024);
        }

        loggerRef.set(loggerManager);
        initialized.set(true);
    }
}
