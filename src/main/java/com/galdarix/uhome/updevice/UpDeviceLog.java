/*
 * Keeps the module's SLF4J logger in a static field. Until initialize runs, logger() returns a
 * plain LoggerFactory logger; the first initialize call replaces it with one built by
 * UpLoggerManager under the same name. When the app's external cache directory exists, the new
 * logger is also set to save to UpDevice.log there; otherwise file saving is turned off.
 */
package com.galdarix.uhome.updevice;

import android.content.Context;

import com.galdarix.uhome.uplog.core.UpLoggerCreator;
import com.galdarix.uhome.uplog.core.UpLoggerManager;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <pre>
 * 日志操作类
 * </pre>
 */
public final class UpDeviceLog {

    private static final String LOGGER_NAME = "UpDevice(4.5.4)#";

    private static Logger logger = LoggerFactory.getLogger(LOGGER_NAME);

    private static AtomicBoolean initialized = new AtomicBoolean();

    /**
     * 初始化 Log, 一定要在使用 Log 的地方先初始化!
     *
     * @param context 上下文
     */
    public static void initialize(Context context) {
        // compareAndSet lets only the first caller build the logger; later calls log and return.
        if (!initialized.compareAndSet(false, true)) {
            logger().debug("Already initialized !");
            return;
        }
        UpLoggerCreator builder = UpLoggerManager.getInstance().createLogger(LOGGER_NAME);
        builder.setLoggerName(LOGGER_NAME);

        // getExternalCacheDir can return null, for example when external storage is unavailable,
        // so file saving is disabled in that case.
        File externalCacheDir = context.getExternalCacheDir();
        if (externalCacheDir == null) {
            builder.setSaveToFile(false);
            logger = builder.create();

            logger().info("context.getExternalCacheDir() returns null, so setIsLogFileEnable(false)");
            return;
        } else {
            // Passes a file size of 2097152 bytes (2 MiB) and a file count of 10.
            builder.setSaveToFile(true)
                    .setSaveFolder(externalCacheDir.getAbsolutePath())
                    .setFileName("UpDevice.log")
                    .setMaxFileSize(2097152)
                    .setFileCount(10)
                    .setAppendFile(true);
        }
        logger = builder.create();
    }

    /**
     * Log 实例
     *
     * @return LOG 实例
     */
    public static Logger logger() {
        return logger;
    }
}
