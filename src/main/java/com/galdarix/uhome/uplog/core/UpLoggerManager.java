/*
 * Process-wide registry that owns the default logging settings and the named loggers. initialize
 * fills the fallback Config once and then runs an optional callback on every call; Settings writes
 * into that same fallback Config. Loggers enter through UpLoggerCreator into append, which rejects
 * empty or duplicate names and then configures the java.util.logging logger of that name with a
 * DEBUG or INFO level and an optional rotating FileHandler. Each setting is read from the logger's
 * own Config first and from the defaults otherwise, at append time, so later changes to the
 * defaults do not touch loggers already appended.
 */
package com.galdarix.uhome.uplog.core;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.FileHandler;
import java.util.logging.Logger;

import org.slf4j.LoggerFactory;

/**
 * UpLoggerManager，组件内日志管理器
 */
public class UpLoggerManager {
    private final static String VERSION = "2.0.0";
    /**
     * Resolves to "UpLog(2.0.0)#" from VERSION.
     */
    private final static String DEFAULT_LOGGER_NAME = "UpLog(" + VERSION + ")#";
    private final static org.slf4j.Logger DEFAULT_LOGGER = LoggerFactory.getLogger(DEFAULT_LOGGER_NAME);

    private final AtomicBoolean                  initialized = new AtomicBoolean();
    /**
     * Keyed by logger name; setLoggerLevel, append and remove all lock on this map before touching
     * it.
     */
    private final Map<String, UpLogger>          loggerMap = new HashMap<>();

    /**
     * 默认Logger相关配置，同时也作为为缺省Logger相关配置的底层配置，上层配置没有（为 NULL时），使用此配置
     */
    private final UpLogger.Config config = new UpLogger.Config();

    /**
     * 对外暴露的UpLogger库的相关设置
     */
    private final Settings settings = new Settings(this);

    /**
     * Every setter writes into the manager's fallback Config, so a new value applies only to
     * loggers appended after the call.
     */
    public class Settings {
        private final UpLoggerManager manager;

        Settings(UpLoggerManager manager) {
            this.manager = manager;
        }

        /**
         * 设置默认的debug开关，同时也作为为缺省Logger相应的配置，上层配置没有（为 NULL时），使用此配置
         * @param isDebugEnabled 为 true 则为打开 debug 日志输出打印
         */
        public void setDefaultDebugEnabled(boolean isDebugEnabled) {
            manager.config.setDebugEnabled(isDebugEnabled);
        }

        /**
         * 设置默认的file开关，同时也作为为缺省Logger相应的配置，上层配置没有（为 NULL时），使用此配置
         * @param isSaveToFile 为 true 则为在 Android 设备中会打印到文件中
         */
        public void setDefaultSaveToFile(boolean isSaveToFile) {
            manager.config.setSaveToFile(isSaveToFile);
        }
        /**
         * 设置默认的存储日志的地址，同时也作为为缺省Logger相应的配置，上层配置没有（为 NULL时），使用此配置
         * @param folderPath 存储日志的地址,仅在saveToFile为true的情况下起作用
         */
        public void setDefaultSaveFolder(String folderPath) {
            manager.config.setSaveFolder(folderPath);
        }

        /**
         * 设置默认的单个log文件最大尺寸，同时也作为为缺省Logger相应的配置，上层配置没有（为 NULL时），使用此配置
         * The maximum number of bytes to write to any one file.
         * @param maxFileSize 请传入大于0的正整数
         */
        public void setDefaultMaxFileSize(int maxFileSize) {
            manager.config.setMaxFileSize(maxFileSize);
        }

        /**
         * 设置默认的log的文件数目，同时也作为为缺省Logger相应的配置，上层配置没有（为 NULL时），使用此配置
         * @param fileCount 请传入大于0的正整数
         */
        public void setDefaultFileCount(int fileCount) {
            manager.config.setFileCount(fileCount);
        }

        /**
         * 设置默认是否添加，同时也作为为缺省Logger相应的配置，上层配置没有（为 NULL时），使用此配置
         * @param isAppendFile 为true添加，为false则在重新进入会重新创建日志存储并清空
         */
        public void setDefaultAppendFile(boolean isAppendFile) {
            manager.config.setAppendFile(isAppendFile);
        }
    }

    public static UpLoggerManager getInstance() {
        return UpLoggerManager.Singleton.INSTANCE;
    }

    private static class Singleton {
        private final static UpLoggerManager INSTANCE = new UpLoggerManager();
    }

    private UpLoggerManager() {
    }

    public static void initialize() {
        initialize(null);
    }

    /**
     * The callback runs on every call, including after initialization is done, so a callback must
     * guard against repeats itself, as AndroidLoggerCallback does.
     */
    public static void initialize(OnInitCallback callback) {
        UpLoggerManager manager = UpLoggerManager.getInstance();
        manager.onInit(callback);
    }

    private void onInit(OnInitCallback callback) {

        org.slf4j.Logger log = getDefaultLogger();

        if(initialized.get()) {
            log.debug("UpLoggerManager has already been initialized.");
        } else {
            // Defaults are debug on, no file output, 2 MB per file, 10 files and append mode. No
            // default file name or folder is set, so file output needs both to come from the
            // logger's Config or Settings, or setupFileHandler throws.
            config.setDebugEnabled(true);
            config.setSaveToFile(false);
            config.setMaxFileSize(UpLogger.Config.DEFAULT_MAX_FILE_SIZE);
            config.setFileCount(UpLogger.Config.DEFAULT_FILE_COUNT);
            config.setAppendFile(true);

            initialized.set(true);

            log.debug("UpLoggerManager is initialized. version={}", getVersion());
        }

        // Runs after the defaults are in place, so the callback can rely on them.
        if (callback != null) {
            callback.onInit();
            // The hex hash code tells separate callback instances apart in the log.
            log.debug("UpLoggerManager.OnInitCallback has been called. callback={}",
                    Integer.toHexString(callback.hashCode()));
        }
    }

    public static org.slf4j.Logger getDefaultLogger() {
        return DEFAULT_LOGGER;
    }

    public UpLoggerCreator createLogger(String name) {
        return new UpLoggerCreator(this).setLoggerName(name);
    }

    public Settings getSettings() {
        return settings;
    }

    /**
     * Overrides the DEBUG or INFO level chosen at append, but only for names registered right now;
     * loggers appended later get their level from their Config again. Example: ERROR sets each
     * registered logger to Level.SEVERE.
     */
    public void setLoggerLevel(UpLogLevel upLogLevel){
        synchronized (loggerMap) {
            Set<String> keys = loggerMap.keySet();
            for (String key : keys) {
                Logger logger = getJavaLogger(key);
                logger.setLevel(upLogLevel.getLevel());
            }
        }
    }

    /**
     * The logger is built and configured inside the lock, before put, so a failure in
     * setupFileHandler leaves the map unchanged and the name free. A null configuration becomes an
     * empty Config, so every field resolves to the defaults.
     */
    UpLogger append(String name, UpLogger.Config configuration) {
        if (isEmptyString(name)) {
            throw new IllegalArgumentException("ERROR! Illegal logger name: " + name);
        }

        synchronized (loggerMap) {
            if (loggerMap.containsKey(name)) {
                throw new IllegalArgumentException("ERROR! This logger has already existed: " + name);
            }

            if (configuration == null) {
                configuration = new UpLogger.Config();
            }

            UpLogger uplog = tryNewLogger(name, configuration);
            loggerMap.put(name, uplog);

            return uplog;
        }
    }

    /**
     * Only drops the registry entry; the java.util.logging logger keeps the level and handlers it
     * was given.
     */
    UpLogger remove(String name) {
        synchronized (loggerMap) {
            return loggerMap.remove(name);
        }
    }

    private UpLogger tryNewLogger(String name, UpLogger.Config configuration) {
        UpLogger uplog = new UpLogger(name, configuration);

        setupJavaLogger(uplog);

        return uplog;
    }

    /**
     * Logger.getLogger returns the existing logger of that name or creates one, so the same name
     * always reaches a shared JUL logger.
     */
    private Logger getJavaLogger(String name) {
        return Logger.getLogger(name);
    }

    private void setupJavaLogger(UpLogger uplog) {
        Logger logger = getJavaLogger(uplog.getName());
        UpLogger.Config configuration = uplog.getConfig();

        UpLogLevel level = UpLogLevel.INFO;
        // The Boolean is unboxed here, so debugEnabled must be non-null either in the logger
        // Config or in the defaults (set by onInit or Settings), or a NullPointerException
        // follows.
        if (getDebugEnabled(configuration)) {
            level = UpLogLevel.DEBUG;
        }

        logger.setLevel(level.getLevel());

        if (getSaveToFile(configuration)) {
            setupFileHandler(logger, configuration);
        }
    }


    /**
     * An empty file name or folder throws, while a folder that cannot be created only logs a
     * warning and skips file output; in both cases no handler is added.
     */
    private void setupFileHandler(Logger logger, UpLogger.Config configuration) {
        String fileName = getFileName(configuration);
        String saveFolderPath = getSaveFolder(configuration);
        // The Integer values are unboxed, so their defaults must be non-null, as onInit
        // guarantees.
        int maxSize = getMaxFileSize(configuration);
        int fileCount = getFileCount(configuration);
        boolean isAppendFile = getAppendFile(configuration);

        FileHandler fileHandler;

        if (isEmptyString(fileName)) {
            throw new IllegalArgumentException("ERROR! Illegal log file name: " + fileName);
        }

        if (isEmptyString(saveFolderPath)) {
            throw new IllegalArgumentException("ERROR! Illegal log file sava folder: " + saveFolderPath);
        }

        if (!createSaveFolder(saveFolderPath)) {
            DEFAULT_LOGGER.warn("ERROR! Can not create log file folder: {}, so no more log files!",
                    saveFolderPath);
            return;
        }

        // Example: folder "logs" and file name "app.log" give "logs/app.log". With no %g in the
        // pattern and a count above one, FileHandler appends the generation, writing
        // "logs/app.log.0" through "logs/app.log.9" for 10 files.
        String namePattern = saveFolderPath + File.separator + fileName;
        DEFAULT_LOGGER.trace("log file name pattern: {}", namePattern);

        try {
            // FileHandler moves to the next file once the current one reaches maxSize bytes and
            // keeps fileCount files; append mode continues the existing file. A negative limit or
            // a count below 1 makes FileHandler throw IllegalArgumentException, which is not
            // caught here.
            fileHandler = new FileHandler(namePattern, maxSize, fileCount, isAppendFile);
        } catch (IOException exception) {
            DEFAULT_LOGGER.warn("addFileHandler for {}: Failed to create fileHandler!", namePattern);
            DEFAULT_LOGGER.error(exception.getMessage(), exception);
            return;
        }

        // File output uses UpLoggingFormatter, the same formatter AndroidLoggingPrinter applies to
        // logcat output.
        fileHandler.setFormatter(new UpLoggingFormatter());
        logger.addHandler(fileHandler);
    }

    /**
     * Each getter below follows the same rule: the logger's value wins unless it is null, and then
     * the manager default is used. Example: logger fileCount null with default 10 gives 10, while
     * logger fileCount 3 gives 3.
     */
    private Boolean getDebugEnabled(UpLogger.Config configuration) {
        Boolean debugEnabled = null;

        if (configuration != null) {
            debugEnabled = configuration.getDebugEnabled();
        }

        if (debugEnabled == null) {
            debugEnabled = config.getDebugEnabled();   // 采用默认配置
        }

        return debugEnabled;
    }
    private String getSaveFolder(UpLogger.Config configuration) {
        String saveFolder = null;

        if (configuration != null) {
            saveFolder = configuration.getSaveFolder();
        }

        if (saveFolder == null) {
            saveFolder = config.getSaveFolder();   // 采用默认配置
        }

        return saveFolder;
    }
    private String getFileName(UpLogger.Config configuration) {
        String fileName = null;

        if (configuration != null) {
            fileName = configuration.getFileName();
        }

        if (fileName == null) {
            fileName = config.getFileName();   // 采用默认配置
        }

        return fileName;
    }
    private Integer getMaxFileSize(UpLogger.Config configuration) {
        Integer maxFileSize = null;

        if (configuration != null) {
            maxFileSize = configuration.getMaxFileSize();
        }

        if (maxFileSize == null) {
            maxFileSize = config.getMaxFileSize();   // 采用默认配置
        }

        return maxFileSize;
    }
    private Integer getFileCount(UpLogger.Config configuration) {
        Integer fileCount = null;

        if (configuration != null) {
            fileCount = configuration.getFileCount();
        }

        if (fileCount == null) {
            fileCount = config.getFileCount();   // 采用默认配置
        }

        return fileCount;
    }
    private Boolean getSaveToFile(UpLogger.Config configuration) {
        Boolean saveToFile = null;

        if (configuration != null) {
            saveToFile = configuration.getSaveToFile();
        }

        if (saveToFile == null) {
            saveToFile = config.getSaveToFile();   // 采用默认配置
        }

        return saveToFile;
    }
    private Boolean getAppendFile(UpLogger.Config configuration) {
        Boolean appendFile = null;

        if (configuration != null) {
            appendFile = configuration.getAppendFile();
        }

        if (appendFile == null) {
            appendFile = config.getAppendFile();   // 采用默认配置
        }

        return appendFile;
    }

    /**
     * Null and "" both count as empty; a string of spaces does not.
     */
    private boolean isEmptyString(String text) {
        if (text == null) {
            return true;
        }
        if (text.isEmpty()) {
            return true;
        }
        return false;
    }

    /**
     * True when the path is an existing directory or mkdirs creates it; false when the path is an
     * existing file or creation fails.
     */
    private boolean createSaveFolder(String saveFolderPath) {
        File saveFolder = new File(saveFolderPath);
        if(!saveFolder.exists()) {
            return saveFolder.mkdirs();
        }

        if (saveFolder.isDirectory()) {
            return true;
        }

        return false;
    }

    public static String getVersion() {
        return VERSION;
    }

    /**
     * Invoked by initialize after the defaults are set, once per initialize call that passes it.
     */
    public interface OnInitCallback {
        void onInit();
    }
}
