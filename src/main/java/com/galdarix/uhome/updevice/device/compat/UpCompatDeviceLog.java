/*
 * Holds one shared slf4j logger for the compatibility layer, which starts as a plain LoggerFactory
 * logger and is replaced once by initialize with a logger built through UpLoggerManager.
 */
package com.galdarix.uhome.updevice.device.compat;

import android.content.Context;

import com.galdarix.uhome.uplog.core.UpLoggerCreator;
import com.galdarix.uhome.uplog.core.UpLoggerManager;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class UpCompatDeviceLog {

    private static final String LOGGER_NAME = "UpCompatDevice(API2.x)#";

    private static Logger logger = LoggerFactory.getLogger(LOGGER_NAME);

    private static AtomicBoolean initialized = new AtomicBoolean();

    public static void initialize(Context context) {
        // compareAndSet lets only the first call build the logger; later or concurrent calls just
        // log and return.
        if (!initialized.compareAndSet(false, true)) {
            logger().debug("Already initialized !");
            return;
        }
        final UpLoggerCreator builder = UpLoggerManager.getInstance().createLogger(LOGGER_NAME);
        builder.setLoggerName(LOGGER_NAME);

        final File cacheDir = context.getExternalCacheDir();
        // Without an external cache directory the logger is created with file output turned off.
        if (cacheDir == null) {
            builder.setSaveToFile(false);
            logger = builder.create();
            logger().info("context.getExternalCacheDir() returns null, so setIsLogFileEnable(false)");
        } else {
            // Files are appended in the external cache directory, up to 2 * 1024 * 1024 =
            // 2,097,152 bytes each, across 10 files.
            builder.setSaveToFile(true)
                    .setSaveFolder(cacheDir.getAbsolutePath())
                    .setFileName("UpCompatDevice.log")
                    .setMaxFileSize(2 * 1024 * 1024)
                    .setFileCount(10)
                    .setAppendFile(true);

            logger = builder.create();
        }
    }

    public static Logger logger() {
        return logger;
    }

}
