/*
 * Pairs a logger name with its per-logger Config and obtains the matching SLF4J logger on the
 * first getLogger call. Config fields are boxed, so null means unset, and UpLoggerManager then
 * falls back to its own defaults one field at a time.
 */
package com.galdarix.uhome.uplog.core;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * UpLogger，日志处理者
 */
public class UpLogger {
    private final String name;
    private final Config config;

    /**
     * Null until the first getLogger call; later calls return the same instance.
     */
    private Logger logger;

    UpLogger(String name, Config config) {
        this.name = name;
        this.config = config;
    }

    public String getName() {
        return name;
    }

    public Config getConfig() {
        return config;
    }

    public Logger getLogger() {
        // The check and the assignment run under one lock, so concurrent first calls create the
        // SLF4J logger only once.
        synchronized (name) {
            if (logger == null) {
                logger = LoggerFactory.getLogger(name);
            }

            return logger;
        }
    }

    public static class Config {
        /**
         * 2*1024*1024 = 2097152 bytes, the per-file size limit applied by UpLoggerManager.onInit.
         */
        public static final int DEFAULT_MAX_FILE_SIZE = 2*1024*1024; // 2M
        public static final int DEFAULT_FILE_COUNT = 10;

        /**
         * Every field starts as null, meaning "use the manager's default"; only fields set
         * explicitly override it.
         */
        private Boolean debugEnabled;
        private String saveFolder;
        private String fileName;
        private Integer maxFileSize;    // unit: byte
        private Integer fileCount;
        private Boolean saveToFile;
        private Boolean appendFile;

        public Config() {}

        public Boolean getDebugEnabled() {
            return debugEnabled;
        }

        public void setDebugEnabled(Boolean debugEnabled) {
            this.debugEnabled = debugEnabled;
        }

        public String getSaveFolder() {
            return saveFolder;
        }

        public void setSaveFolder(String saveFolder) {
            this.saveFolder = saveFolder;
        }

        public String getFileName() {
            return fileName;
        }

        public void setFileName(String fileName) {
            this.fileName = fileName;
        }

        public Integer getMaxFileSize() {
            return maxFileSize;
        }

        public void setMaxFileSize(Integer maxFileSize) {
            this.maxFileSize = maxFileSize;
        }

        public Integer getFileCount() {
            return fileCount;
        }

        public void setFileCount(Integer fileCount) {
            this.fileCount = fileCount;
        }

        public Boolean getSaveToFile() {
            return saveToFile;
        }

        public void setSaveToFile(Boolean saveToFile) {
            this.saveToFile = saveToFile;
        }

        public Boolean getAppendFile() {
            return appendFile;
        }

        public void setAppendFile(Boolean appendFile) {
            this.appendFile = appendFile;
        }
    }
}
