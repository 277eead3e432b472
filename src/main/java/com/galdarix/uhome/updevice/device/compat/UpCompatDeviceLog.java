package com.galdarix.uhome.updevice.device.compat;

import android.content.Context;

import com.galdarix.uhome.uplog.UpLoggerBuilder;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

import org.b.b_2;
import org.b.c_2;

public final class UpCompatDeviceLog {

    private static final String LOGGER_NAME = "UpCompatDevice(API2.x)#";

    /**
     * Used until initialize runs, which replaces it.
     */
    private static b_2 logger = c_2.a(LOGGER_NAME);

    private static AtomicBoolean initialized = new AtomicBoolean();

    public static void initialize(Context context) {
        // Only the first call configures logging. Later calls log a notice and return, even with a
        // different context.
        if (!initialized.compareAndSet(false, true)) {
            logger().b("Already initialized !");
            return;
        }
        final UpLoggerBuilder builder = new UpLoggerBuilder();
        builder.setLoggerName(LOGGER_NAME);

        final File cacheDir = context.getExternalCacheDir();
        // With no external cache directory, logging is built without file output.
        if (cacheDir == null) {
            builder.setIsSaveToFile(false);
            logger = builder.build();
            logger().c("context.getExternalCacheDir() returns null, so setIsLogFileEnable(false)");
        } else {
            builder.setIsSaveToFile(true)
                    .setSaveFolder(cacheDir.getAbsolutePath())
                    .setFileName("UpCompatDevice.log")
                    .setMaxFileSize(2 * 1024 * 1024)
                    .setFileCount(10)
                    .setIsAppend(true);

            logger = builder.build();
        }
    }

    public static b_2 logger() {
        return logger;
    }

}
