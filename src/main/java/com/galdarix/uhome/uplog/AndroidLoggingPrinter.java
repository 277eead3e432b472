/*
 * Writes log records to Android logcat. The UpLogLevel is mapped to an android.util.Log priority,
 * the formatted record is written with the logger name as tag, and an attached throwable's stack
 * trace follows as a second entry at the same priority. A RuntimeException while printing is
 * logged under this class's own tag and is not passed on to the handler.
 */
package com.galdarix.uhome.uplog;

import android.util.Log;

import com.galdarix.uhome.uplog.core.UpLogLevel;
import com.galdarix.uhome.uplog.core.UpLoggingFormatter;
import com.galdarix.uhome.uplog.core.UpLoggingPrinter;

import java.util.logging.LogRecord;

public class AndroidLoggingPrinter implements UpLoggingPrinter {
    private static final String TAG = "AndroidLoggingPrinter";
    @Override
    public void print(UpLogLevel level, String loggerName, LogRecord record) {
        int androidLogLevel = toAndroidLevel(level);

        try {
            Log.println(androidLogLevel, loggerName, UpLoggingFormatter.formatRecord(record));

            if (record.getThrown() != null) {
                Log.println(androidLogLevel, loggerName, Log.getStackTraceString(record.getThrown()));
            }
        } catch (RuntimeException runtimeException) {
            Log.e(TAG, "Error logging message.", runtimeException);
        }
    }

    /**
     * Example: WARN becomes Log.WARN, while TRACE and any other value fall to Log.VERBOSE.
     */
    private int toAndroidLevel(UpLogLevel level) {
        switch (level) {
            case DEBUG:
                return Log.DEBUG;
            case INFO:
                return Log.INFO;
            case WARN:
                return Log.WARN;
            case ERROR:
                return Log.ERROR;
            case TRACE: // Android doesn't support TRACE level, map to VERBOSE level
            default:
                return Log.VERBOSE;
        }
    }
}
