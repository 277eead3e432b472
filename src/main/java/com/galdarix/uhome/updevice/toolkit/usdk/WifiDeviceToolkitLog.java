/*
 * Holds one shared SLF4J logger for the whole toolkit. Until initialize runs, logger() returns a
 * plain LoggerFactory logger. The first initialize call replaces it with a logger built through
 * UpLoggerManager, which writes files to the app's external cache folder when that folder exists.
 * Later calls only log a notice and return.
 */
package com.galdarix.uhome.updevice.toolkit.usdk;

import android.content.Context;

import com.galdarix.uhome.uplog.core.UpLoggerCreator;
import com.galdarix.uhome.uplog.core.UpLoggerManager;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class WifiDeviceToolkitLog {

    private static final String LOGGER_NAME = "WifiDeviceToolkit()#";

    private static Logger logger = LoggerFactory.getLogger(LOGGER_NAME);

    /**
     * Guards one-time setup, so only the first caller across all threads builds the configured
     * logger.
     */
    private static AtomicBoolean initialized = new AtomicBoolean();

    public static void initialize(Context context) {
        // Under concurrent calls only one thread wins compareAndSet. The others log through
        // whatever logger is current at that moment, which may still be the default one.
        if (!initialized.compareAndSet(false, true)) {
           logger().info("Already initialized !");
           return;
        }
        UpLoggerCreator builder = UpLoggerManager.getInstance().createLogger(LOGGER_NAME);
        builder.setLoggerName(LOGGER_NAME);
        //缓存路径
        File folder = context.getExternalCacheDir();
        // getExternalCacheDir returns null when external storage is unavailable, so the logger is
        // created with file output turned off.
        if (null == folder) {
            //folder为空，不保存日志
            builder.setSaveToFile(false);
            logger = builder.create();
            logger().info("context.getExternalCacheDir() returns null, so setIsLogFileEnable(false)");
        } else {
            // The file settings work out to 2 * 1024 * 1024 = 2,097,152 bytes per file and a file
            // count of 10, with appending to an existing file enabled.
            builder.setSaveToFile(true)
                    //日志保存路径
                    .setSaveFolder(folder.getAbsolutePath())
                    //日志文件名
                    .setFileName("WifiDeviceToolkit.log")
                    //日志文件最大2M
                    .setMaxFileSize(2 * 1024 * 1024)
                    //最多保存10个日志文件
                    .setFileCount(10)
                    .setAppendFile(true);
            logger = builder.create();
        }
    }

    /**
     * 日志模块
     *
     * @return Logger
     */
    public static Logger logger() {
        // Returns the LoggerFactory default until initialize has assigned the built logger.
        return logger;
    }

}
