package com.galdarix.uhome.config.exception;

import com.galdarix.library.common.logger.uSDKLogger;

/**
 * A config step the native layer refused, with its code (the senders hand it back as their send
 * result).
 */
public class ConfigException extends Exception {
    public static final int INIT_FAILED = 1;

    private final int code;

    public ConfigException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public void log() {
        uSDKLogger.e("CFG&BD", "CFG", "config error %d: %s", code, getMessage());
    }
}
