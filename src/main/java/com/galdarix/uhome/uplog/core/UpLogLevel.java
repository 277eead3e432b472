/*
 * Five log levels, each backed by a java.util.logging Level. valueToLevel maps any integer level
 * value down to the highest UpLogLevel it reaches.
 */
package com.galdarix.uhome.uplog.core;

import java.util.logging.Level;

public enum  UpLogLevel {

    TRACE(Level.ALL),
    DEBUG(Level.FINE),
    INFO(Level.INFO),
    WARN(Level.WARNING),
    ERROR(Level.SEVERE);

    private final Level level;
    UpLogLevel(Level level) {
        this.level = level;
    }

    public Level getLevel() {
        return level;
    }

    public int getValue() {
        return level.intValue();
    }

    /**
     * Walks from ERROR downward, returning the first level whose value the input reaches. Example:
     * CONFIG (700) is below INFO (800) but reaches DEBUG (FINE, 500), so it maps to DEBUG. FINER
     * (400) falls through to TRACE.
     */
    public static UpLogLevel valueToLevel(int levelValue) {
        if (levelValue >= ERROR.getValue()) {
            return ERROR;
        } else if (levelValue >= WARN.getValue()) {
            return WARN;
        } else if (levelValue >= INFO.getValue()) {
            return INFO;
        } else if (levelValue >= DEBUG.getValue()) {
            return DEBUG;
        } else {
            return TRACE;
        }
    }
}
