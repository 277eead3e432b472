package com.galdarix.uhome.uplog.core;

import java.util.logging.Handler;
import java.util.logging.LogRecord;

public class UpLoggingHandler extends Handler {

    /**
     * Names up to 30 characters pass unchanged; com.galdarix.uhome.uplog.core.UpLoggerManager (42
     * characters) becomes c*.h*.u*.u*.c*.UpLoggerManager.
     */
    private static final int TAG_MAX_LENGTH = 30;

    private UpLoggingPrinter printer;

    public UpLoggingPrinter getPrinter() {
        return printer;
    }

    public void setPrinter(UpLoggingPrinter printer) {
        this.printer = printer;
    }

    /**
     * Shortens logger names longer than TAG_MAX_LENGTH: every segment but the last
     * is reduced to its first character followed by '*'.
     */
    public String simplifyLoggerName(String name) {
        if (name == null || name.length() <= TAG_MAX_LENGTH) {
            return name;
        }
        StringBuilder buffer = new StringBuilder();
        String[] splits = name.split("\\.");
        for (int i = 0; i < splits.length; i++) {
            String seg = splits[i];
            if (i != splits.length - 1) {
                buffer.append(seg.charAt(0)).append('*').append('.');
            } else {
                buffer.append(seg);
            }
        }
        return buffer.toString();
    }

    /**
     * <p>
     * Publish a <tt>LogRecord</tt> through the configured printer.
     * </p>
     *
     * @param record
     *            description of the log event. A null record is silently
     *            ignored and is not published
     */
    @Override
    public void publish(LogRecord record) {
        // Also checks this handler's level and filter.
        if (!this.isLoggable(record)) {
            return;
        }

        // With no printer set, records are dropped.
        if (printer != null) {
            // Levels collapse to the five UpLogLevels; CONFIG (700) lies between FINE and INFO, so
            // it becomes DEBUG.
            UpLogLevel level = UpLogLevel.valueToLevel(record.getLevel().intValue());
            String tag = simplifyLoggerName(record.getLoggerName());
            try {
                printer.print(level, tag, record);
            } catch (RuntimeException runtimeException) {
                // Swallowed so one failing record does not stop later logging through the root
                // logger.
                runtimeException.printStackTrace();
            }
        }
    }

    /**
     * Nothing is buffered, so there is nothing to flush.
     */
    @Override
    public void flush() {
    }

    /**
     * Close the <tt>Handler</tt>; no resources are held.
     */
    @Override
    public void close() throws SecurityException {
    }

}
