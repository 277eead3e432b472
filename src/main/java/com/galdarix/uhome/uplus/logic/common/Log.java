/*
 * Wraps one shared SLF4J logger for the logic engine, built through UpLoggerManager. initialize
 * must run before logger() or error() are used, because sLogger stays null until then.
 */
package com.galdarix.uhome.uplus.logic.common;

import com.galdarix.uhome.uplog.core.UpLoggerManager;

import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;

public final class Log {

    private static final String LOGGER_NAME = "LogicEngine(3.0.1)#";

    private static Logger sLogger;

    private static AtomicBoolean initialized = new AtomicBoolean(false);

    /**
     * Defaults to also writing the log to file.
     */
    public static void initialize() {

        initialize(true);
    }

    /**
     * Only the first call builds the logger, so a saveToFile value passed later is ignored. Files
     * rotate across 10 files of at most 2 * 1024 * 1024 = 2097152 bytes each, appending to
     * existing content.
     */
    public static void initialize(boolean saveToFile) {

        if (initialized.get()) {
            Log.logger().debug("Already initialized !");
            return;
        }

        sLogger = UpLoggerManager.getInstance()
                .createLogger(LOGGER_NAME)
                .setSaveToFile(saveToFile)
                .setFileName("logic_engine.log")
                .setFileCount(10)
                .setMaxFileSize(2 * 1024 * 1024)
                .setAppendFile(true)
                .create();

        initialized.set(true);
    }

    public static Logger logger() {

        return sLogger;
    }

    public static void error(Throwable throwable) {

        error(null, throwable);
    }

    /**
     * With blank info only the throwable's message is logged; otherwise the message reads like
     * "info, throwable = message". The stack trace is passed along in both cases.
     */
    public static void error(String info, Throwable throwable) {

        if (CommonHelper.isBlank(info)) {
            sLogger.error(throwable.getMessage(), throwable);
        } else {
            sLogger.error(info + ", throwable = " + throwable.getMessage(), throwable);
        }
    }
}
