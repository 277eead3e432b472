package com.galdarix.uhome.uplog.core;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;

/**
 * Formats a record as one line: time, level, thread, logger name and message, then the stack trace
 * of a thrown exception.
 */
public class UpLoggingFormatter extends Formatter {

    @Override
    public String format(LogRecord record) {
        String line = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.ENGLISH).format(new Date(record.getMillis()))
                + " " + UpLogLevel.valueToLevel(record.getLevel().intValue())
                + " [" + record.getThreadID() + "] " + record.getLoggerName() + " - " + formatRecord(record)
                + System.lineSeparator();
        if (record.getThrown() != null) {
            StringWriter trace = new StringWriter();
            record.getThrown().printStackTrace(new PrintWriter(trace));
            line += trace;
        }
        return line;
    }

    /**
     * The record's message with its parameters filled in.
     */
    public static String formatRecord(LogRecord record) {
        return new UpLoggingFormatter().formatMessage(record);
    }
}
