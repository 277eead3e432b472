/*
 * Output sink that UpLoggingHandler calls with each loggable record, its mapped UpLogLevel and its
 * shortened logger name.
 */
package com.galdarix.uhome.uplog.core;

import java.util.logging.LogRecord;

/**
 * 日志打印者抽象接口
 */
public interface UpLoggingPrinter {
    void print(UpLogLevel level, String loggerName, LogRecord record);
}
