/*
 * Builder that gathers per-logger options into a fresh UpLogger.Config and registers it with the
 * owning UpLoggerManager when create is called, returning the SLF4J logger. Options left unset
 * stay null and resolve to the manager's defaults at registration.
 */
package com.galdarix.uhome.uplog.core;

import org.slf4j.Logger;

/**
 * UpLoggerCreator，Builder模式创建{@link UpLogger}
 */
public class UpLoggerCreator {
    private final UpLoggerManager manager;

    private String loggerName;
    private UpLogger.Config config;

    /**
     * Package-private; callers reach it through UpLoggerManager.createLogger, which also presets
     * the logger name.
     */
    UpLoggerCreator(UpLoggerManager manager) {
        this.manager = manager;
        this.config = new UpLogger.Config();
    }

    public UpLoggerCreator setLoggerName(String loggerName) {
        this.loggerName = loggerName;
        return this;
    }

    public UpLoggerCreator setDebugEnabled(boolean isDebugEnabled) {
        this.config.setDebugEnabled(isDebugEnabled);
        return this;
    }

    public UpLoggerCreator setSaveToFile(boolean isSaveToFile) {
        this.config.setSaveToFile(isSaveToFile);
        return this;
    }

    public UpLoggerCreator setSaveFolder(String saveFolderPath) {
        this.config.setSaveFolder(saveFolderPath);
        return this;
    }

    public UpLoggerCreator setFileName(String fileName) {
        this.config.setFileName(fileName);
        return this;
    }

    public UpLoggerCreator setMaxFileSize(int maxFileSize) {
        this.config.setMaxFileSize(maxFileSize);
        return this;
    }

    public UpLoggerCreator setFileCount(int fileCount) {
        this.config.setFileCount(fileCount);
        return this;
    }

    public UpLoggerCreator setAppendFile(boolean isAppendFile) {
        this.config.setAppendFile(isAppendFile);
        return this;
    }

    /**
     * The manager rejects a name that is already registered, so a second create call on the same
     * builder throws IllegalArgumentException. An empty or null name fails the same way.
     */
    public Logger create() {
        UpLogger uplog = manager.append(loggerName, this.config);
        return uplog.getLogger();
    }
}
