/*
 * A static logger that formats a message with printf-style arguments and writes it to the Android
 * log under the tag "uSDK". Each line is prefixed with the app name, version, level and calling
 * site. Levels 1, 2, 4 and 8 map to debug, info, warning and error. Messages below the static
 * logLevel threshold are dropped after formatting, and the public methods always pass an empty tag
 * and method name.
 */
package com.zalteno.library.common.log;

import android.text.TextUtils;
import android.util.Log;

import java.util.Arrays;
import java.util.Locale;

public class Logger2 {
    public static String appName = "uClient";
    /**
     * The threshold is compared with levels 1, 2, 4 and 8; setting it to 4, for example, keeps
     * only warnings and errors.
     */
    public static int logLevel = 1;
    public static String version = "1.0";

    public Logger2() {
    }

    public static void debug(String message, Object... args) {
        log(1, "", "", message, args);
    }

    public static void info(String message, Object... args) {
        log(2, "", "", message, args);
    }

    public static void warning(String message, Object... args) {
        log(4, "", "", message, args);
    }

    public static void error(String message, Object... args) {
        log(8, "", "", message, args);
    }

    private static void log(int level, String tag, String methodName, String message, Object... args) {
        if(!TextUtils.isEmpty(message)) {
            // Level 16 passes this range check but has no case below, so nothing is written for
            // it.
            if(level >= 1 && level <= 16) {
                try {
                    // When the tag contains %, the tag is used as the format, with method name,
                    // message and args as its arguments.
                    if(tag != null && tag.contains("%")) {
                        message = String.format(tag, new Object[]{methodName, message, Arrays.toString(args)});
                        tag = null;
                        methodName = null;
                    } else {
                        message = String.format(message, args);
                    }
                } catch (Exception e) {
                    Log.i("uSDKLogger", "String.format Error:" + message);
                }

                if(logLevel <= level) {
                    switch(level) {
                        case 1:
                            Log.d("uSDK", buildMessage("DEBUG", tag, methodName, message));
                            break;
                        case 2:
                            Log.i("uSDK", buildMessage("INFO", tag, methodName, message));
                            break;
                        case 4:
                            Log.w("uSDK", buildMessage("WARNING", tag, methodName, message));
                            break;
                        case 8:
                            Log.e("uSDK", buildMessage("ERROR", tag, methodName, message));
                    }
                }

            }
        }
    }

    // Prefixes the message with the caller's file, line, class and method.
    private static String buildMessage(String level, String tag, String methodName, String message) {
        // Frame 0 is buildMessage, frame 1 is log and frame 2 is debug, info, warning or error, so
        // frame 3 is the code that called the public method.
        StackTraceElement[] stackTrack = (new Throwable()).getStackTrace();
        if(stackTrack != null && stackTrack.length >= 4) {
            StackTraceElement stackTraceElement = stackTrack[3];
            String fileName = stackTraceElement.getFileName();
            int lineNum = stackTraceElement.getLineNumber();
            String className = stackTraceElement.getClassName();
            String method = stackTraceElement.getMethodName();
            return String.format(Locale.US, "[%s][%s_%s][%s][%s][%s][%s:%d][%s %s][%s]", new Object[]{"uSDK", appName, version, level, tag == null?"":tag, methodName == null?"":methodName, fileName, Integer.valueOf(lineNum), className.substring(className.lastIndexOf(".") + 1), method, message});
        } else {
            return message;
        }
    }
}
