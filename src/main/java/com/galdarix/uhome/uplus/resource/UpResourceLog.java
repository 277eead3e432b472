package com.galdarix.uhome.uplus.resource;

import com.galdarix.uhome.uplog.core.UpLoggerManager;

import java.util.concurrent.atomic.AtomicBoolean;

import org.b.b_2;

public class UpResourceLog {

    private static final String LOGGER_NAME = "UpResource(2.1.0)#";

    private static b_2 sLogger = null;

    private static AtomicBoolean initialized = new AtomicBoolean(false);

    /**
     * Only the first call creates the logger. Later calls log a notice and return.
     */
    public static void initialize() {
        if (!initialized.compareAndSet(false, true)) {
            logger().b("Already initialized !");
            return;
        }

        // Keeps up to 10 files of 2 * 1024 * 1024 = 2,097,152 bytes each, appending across runs.
        sLogger = UpLoggerManager.getInstance().createLogger(LOGGER_NAME)
                .setSaveToFile(true)
                .setFileName("up_resource.log")
                .setFileCount(10)
                .setMaxFileSize(2 * 1024 * 1024)
                .setAppendFile(true)
                .create();
    }

    /**
     * Returns null until initialize has run.
     */
    public static b_2 logger() {
        return sLogger;
    }

    public static void error(Throwable ex) {
        error(null, ex);
    }

    /**
     * ex must be non-null. A blank message logs the throwable's own message alone.
     */
    public static void error(String message, Throwable ex) {
        if (UpResourceHelper.isBlank(message)) {
            sLogger.e(ex.getMessage(), ex);
        } else {
            sLogger.e(message + ", throwable = " + ex.getMessage(), ex);
        }

    }
}
