package com.galdarix.uhome.updevice;

import android.content.Context;

import com.galdarix.uhome.uplog.UpLoggerBuilder;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

import org.b.b_2;
import org.b.c_2;

/**
 * <pre>
 * 日志操作类
 * </pre>
 */
public final class UpDeviceLog {

    private static final String LOGGER_NAME = "UpDevice(4.5.4)#";

    /**
     * Used until initialize replaces it, so calls made earlier go to this instance.
     */
    private static b_2 logger = c_2.a(LOGGER_NAME);

    private static AtomicBoolean initialized = new AtomicBoolean();

    /**
     * 初始化 Log, 一定要在使用 Log 的地方先初始化!
     *
     * @param context 上下文
     */
    public static void initialize(Context context) {
        // Only the first call configures the logger; later calls log and return.
        if (!initialized.compareAndSet(false, true)) {
            logger().b("Already initialized !");
            return;
        }
        UpLoggerBuilder builder = new UpLoggerBuilder();
        builder.setLoggerName(LOGGER_NAME);

        File externalCacheDir = context.getExternalCacheDir();
        // Without external cache storage, logs are not written to file.
        if (externalCacheDir == null) {
            builder.setIsSaveToFile(false);
            logger = builder.build();

            logger().c("context.getExternalCacheDir() returns null, so setIsLogFileEnable(false)");
            return;
        } else {
            // Up to 10 files of 2097152 bytes (2 MiB) each, about 20 MiB on disk.
            builder.setIsSaveToFile(true)
                    .setSaveFolder(externalCacheDir.getAbsolutePath())
                    .setFileName("UpDevice.log")
                    .setMaxFileSize(2097152)
                    .setFileCount(10)
                    .setIsAppend(true);
        }
        logger = builder.build();
    }

    /**
     * Log 实例
     *
     * @return LOG 实例
     */
    public static b_2 logger() {
        return logger;
    }
}
