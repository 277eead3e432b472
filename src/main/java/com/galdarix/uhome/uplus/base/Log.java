/*
 * Builds one shared slf4j logger on the first initialize, saving to appended files. setDebugApp
 * switches its java.util.logging level between FINE and INFO.
 */
package com.galdarix.uhome.uplus.base;

import android.content.Context;

import com.galdarix.uhome.uplog.core.UpLoggerManager;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The logger of the app's device and card modules.
 */
public class Log {

    private static final String LOGGER_NAME = "UpBase#";

    /**
     * Guards initialize, so repeated or concurrent calls create the logger only once.
     */
    private static final AtomicBoolean initialized = new AtomicBoolean(false);

    private static org.slf4j.Logger sLogger;

    /**
     * Only the first call creates the logger.
     */
    public static void initialize(Context context) {
        if (initialized.compareAndSet(false, true)) {
            // Each file is capped at 2 * 1024 * 1024 = 2,097,152 bytes, with up to 10 files
            // starting from up_base.log.
            sLogger = UpLoggerManager.getInstance().createLogger(LOGGER_NAME)
                    .setSaveToFile(true)
                    .setFileName("up_base.log")
                    .setFileCount(10)
                    .setMaxFileSize(2 * 1024 * 1024)
                    .setAppendFile(true)
                    .create();
        }
    }

    public static void setDebugApp(boolean debug) {
        // Looks up the java.util.logging logger by the same name given to createLogger: FINE when
        // debugging, INFO otherwise.
        Logger.getLogger(LOGGER_NAME).setLevel(debug ? Level.FINE : Level.INFO);
    }

    /**
     * Null until initialize has run.
     */
    public static org.slf4j.Logger logger() {
        return sLogger;
    }
}
