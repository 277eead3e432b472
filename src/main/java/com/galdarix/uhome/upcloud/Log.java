/*
 * Holds one slf4j logger for this package, created by UpLoggerManager and saved to up to 10
 * appended files of 2 MB each. initialize must run once before logger or error are used; calling
 * it again throws. setDebug switches the java.util.logging logger of the same name between FINE
 * and INFO.
 */
package com.galdarix.uhome.upcloud;

import android.text.TextUtils;

import com.galdarix.uhome.uplog.core.UpLoggerManager;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;
import java.util.logging.Logger;


public class Log {

    private static AtomicBoolean initialized = new AtomicBoolean(false);

    private static final String LOGGER_NAME = "UpCloud(2.6.0)#";

    private static org.slf4j.Logger sLogger;

    private static boolean isDebug = false;

    public static void initialize() {
        // compareAndSet lets only the first caller proceed, even when threads race.
        if (!initialized.compareAndSet(false, true)) {
            throw new IllegalStateException("ERROR! Logger has been initialized !");
        }
        sLogger = UpLoggerManager.getInstance().createLogger(LOGGER_NAME)
                .setSaveToFile(true)
                .setFileName("up_cloud.log")
                .setFileCount(10)
                .setMaxFileSize(1024 * 1024 * 2)
                .setAppendFile(true)
                .create();
    }

    public static void setDebug(boolean debug) {
        Level level = debug ? Level.FINE : Level.INFO;
        Logger.getLogger(LOGGER_NAME).setLevel(level);
        isDebug = debug;
    }

    public static boolean isDebug() {
        return isDebug;
    }

    public static org.slf4j.Logger logger() {
        return sLogger;
    }

    public static void error(Throwable throwable) {
        error(null, throwable);
    }

    public static void error(String message, Throwable throwable) {
        // A null or empty message logs just the throwable's message; error("upload", e) with
        // message "timeout" logs "upload, throwable = timeout".
        if (TextUtils.isEmpty(message)) {
            sLogger.error(throwable.getMessage(), throwable);
        } else {
            sLogger.error(message + ", throwable = " + throwable.getMessage(), throwable);
        }
    }
}
