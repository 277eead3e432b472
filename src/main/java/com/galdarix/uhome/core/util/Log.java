/*
 * Static wrapper over XLog that offers the same d/i/w/e signatures as android.util.Log. Every call
 * builds a new XLog logger for the given tag and forwards the message, and in the three-argument
 * forms also the throwable.
 */
package com.galdarix.uhome.core.util;

import com.elvishew.xlog.XLog;

public class Log {

    public static void d(String tag, String msg) {
        XLog.tag(tag).build().d(msg);
    }

    public static void d(String tag, String msg, Throwable e) {
        XLog.tag(tag).build().d(msg, e);
    }


    public static void i(String tag, String msg) {
        XLog.tag(tag).build().i(msg);
    }

    public static void i(String tag, String msg, Throwable e) {
        XLog.tag(tag).build().i(msg, e);
    }


    public static void w(String tag, String msg) {
        XLog.tag(tag).build().w(msg);
    }

    public static void w(String tag, String msg, Throwable e) {
        XLog.tag(tag).build().w(msg, e);
    }


    public static void e(String tag, String msg) {
        XLog.tag(tag).build().e(msg);
    }

    public static void e(String tag, String msg, Throwable e) {
        XLog.tag(tag).build().e(msg, e);
    }

}
