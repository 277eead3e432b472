/*
 * Holds the one SLF4J logger for the resource module. initialize() builds it once through
 * UpLoggerManager, with file output to up_resource.log kept in up to 10 appended files of at most
 * 2 MiB each. logger() returns null until initialize has run, so logging before that throws
 * NullPointerException.
 */
package com.galdarix.uhome.uplus.resource;

import com.galdarix.uhome.uplog.core.UpLoggerManager;

import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;

public class UpResourceLog {

    private static final String LOGGER_NAME = "UpResource(2.1.0)#";

    private static volatile Logger sLogger = null;

    private static AtomicBoolean initialized = new AtomicBoolean(false);

    public static synchronized void initialize() {
        // compareAndSet lets only the first call build the logger; later calls log a debug note
        // and keep the existing one.
        if (!initialized.compareAndSet(false, true)) {
            logger().debug("Already initialized !");
            return;
        }

        sLogger = UpLoggerManager.getInstance().createLogger(LOGGER_NAME)
                .setSaveToFile(true)
                .setFileName("up_resource.log")
                .setFileCount(10)
                .setMaxFileSize(2 * 1024 * 1024)
                .setAppendFile(true)
                .create();
    }

    public static Logger logger() {
        return sLogger;
    }

    public static void error(Throwable ex) {
        error(null, ex);
    }

    public static void error(String message, Throwable ex) {
        // With a blank message, only the throwable's message is logged; otherwise the result is
        // "message, throwable = <its message>". A null throwable throws NullPointerException.
        if (UpResourceHelper.isBlank(message)) {
            sLogger.error(ex.getMessage(), ex);
        } else {
            sLogger.error(message + ", throwable = " + ex.getMessage(), ex);
        }

    }
}
