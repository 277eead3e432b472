/*
 * Static Android logging helper that filters messages by one global minimum level and writes them
 * under the fixed tag "uSDK". Each message is prefixed with the thread name, model, version, level
 * letter, optional module and sub-module, and the calling file and line, then formatted with
 * String.format. Every public d/i/w/e overload except e(Throwable) goes through log. log uses
 * placeholder detection to decide how tag, sub-module and message map onto a format string and its
 * arguments, then hands off to writeLog. The model, version and level are shared static state set
 * by init and the setters. Until init runs, sLevel is 0, so every level passes and model and
 * version print as "null".
 */
package com.galdarix.library.common.logger;

import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import com.galdarix.library.common.util.BeanUtil;

import java.util.regex.Pattern;

/**
 * uSDK Logger Utils 日志工具类
 *
 */
public class uSDKLogger {

    /**
     * Log DEBUG Level
     */
    public static final int DEBUG = 0x01;
    /**
     * Log INFO Level
     */
    public static final int INFO = 0x01 << 1;
    /**
     * Log WARN Level
     */
    public static final int WARNING = 0x01 << 2;
    /**
     * Log ERROR Level
     */
    public static final int ERROR = 0x01 << 3;
    /*Log None Level*/
    public static final int NONE = 0x01 << 4;

    // 日志占位符正则表达式
    private static final String PLACEHOLDER_REGEX = "^.*%[acdefsixop].*$";

    /**
     * LOG TAG
     */
    private static final String TAG_MAIN = "uSDK";

    /**
     * Matches only when the string contains a % followed by one of the listed letters: "id=%s"
     * matches, but "100%" and "ab" do not.
     */
    private static final Pattern HOLDER_PATTERN = Pattern.compile(PLACEHOLDER_REGEX);

    /**
     * 日志等级与等级名称对应关系
     */
    private static final SparseArray<String> LEVEL_NAME;

    static {
        // Capacity 5 fits the five entries; SparseArray.get returns null for any unlisted level,
        // which would print as "null" in the level slot.
        int size = 0x01 << 2;
        LEVEL_NAME = new SparseArray<>(size + 1);
        LEVEL_NAME.put(DEBUG, "D");
        LEVEL_NAME.put(INFO, "I");
        LEVEL_NAME.put(WARNING, "W");
        LEVEL_NAME.put(ERROR, "E");
        LEVEL_NAME.put(NONE, "N");
    }

    /**
     * 缺省二级模块名
     */
    private static final String DEFAULT_SUB_MODULE = "##";

    private static String sModel;

    private static String sVersion;

    /**
     * Minimum level written; writeLog drops any message whose level is numerically below it, so
     * NONE (16) silences every d/i/w/e call and 0 lets all through.
     */
    private static int sLevel;

    private uSDKLogger() {
    }



    /**
     * 初始化日志打印工具
     *
     * @param model   对应的模块名
     * @param version 当前版本
     * @param level   日志等级
     */
    public static void init(String model, int level, String version) {
        // Overwrites all three shared fields with no validation, so any int is accepted as the
        // level.
        sModel = model;
        sLevel = level;
        sVersion = version;
    }

    /**
     * @param level LOG LEVEL
     */
    public static void setLogLevel(int level) {
        sLevel = level;
    }

    /**
     * 设置版本号
     *
     * @param version uSDK 版本号
     */
    public static void setVersion(String version) {
        sVersion = version;
    }

    /**
     * 打印DEBUG日志
     *
     * @param tag     标签
     * @param message 日志内容
     */
    public static void d(String tag, String subModule, String message, Object... objects) {
        // Java picks this overload whenever the first three arguments are Strings, so d("x=%s %s",
        // "a", "b") lands here with the format in tag; log recovers the intended meaning by
        // detecting the placeholder.
        log(DEBUG, tag, subModule, message, objects);
    }

    /**
     * 打印DEBUG日志
     *
     * @param message 日志内容
     */
    public static void d(String message, Object... objects) {
        // Empty tag and sub-module never count as format strings, so log sends message and objects
        // straight to writeLog.
        log(DEBUG, "", "", message, objects);
    }

    /**
     * 打印INFO日志
     *
     * @param tag     标签
     * @param message 日志内容
     */
    public static void i(String tag, String subModule, String message, Object... objects) {
        log(INFO, tag, subModule, message, objects);
    }

    /**
     * 打印INFO日志
     *
     * @param message 日志内容
     */
    public static void i(String message, Object... objects) {
        log(INFO, "", "", message, objects);
    }

    /**
     * 打印WARNING日志
     *
     * @param tag       标签
     * @param subModule 子模块
     * @param message   日志内容
     */
    public static void w(String tag, String subModule, String message, Object... objects) {
        log(WARNING, tag, subModule, message, objects);
    }

    /**
     * 打印WARNING日志
     *
     * @param message 日志内容
     */
    public static void w(String message, Object... objects) {
        log(WARNING, "", "", message, objects);
    }

    /**
     * 打印ERROR安日志
     *
     * @param tag     标签
     * @param message 日志内容
     */
    public static void e(String tag, String subModule, String message, Object... objects) {
        log(ERROR, tag, subModule, message, objects);
    }

    /**
     * 打印ERROR安日志
     *
     * @param message 日志内容
     */
    public static void e(String message, Object... objects) {
        log(ERROR, "", "", message, objects);
    }

    public static void e(String message, Throwable throwable) {
        // A space and %s are appended so the throwable fills the last slot; because the level is
        // ERROR, writeLog turns it into text through convertException.
        log(ERROR, "", "", message.concat(" %s"), throwable);
    }

    public static void e(Throwable t) {
        // Skips the formatted prefix and logs only the stack trace under the uSDK tag, with the
        // same threshold test as writeLog.
        if (sLevel <= ERROR) {
            Log.e(TAG_MAIN, "", t);
        }
    }

    /**
     * 打印日志
     *
     * @param logLevel 日志等级
     * @param tag      标签
     * @param message  日志内容
     */
    private static void log(final int logLevel, final String tag, final String subModule,
                            String message, Object... objects) {
        Object[] logs;
        // Both labels look like format strings, so they are joined into one format, e.g. tag "a=%s
        // " and subModule "b=%s" become "a=%s b=%s" with message and objects as its arguments;
        // "##" makes convert2variableArgs leave out the sub-module slot.
        if (containsCommonPattern(tag) && containsCommonPattern(subModule)) {
            logs = convert2variableArgs(DEFAULT_SUB_MODULE, message, objects);
            writeLog(logLevel, "", "", tag + subModule, logs);
        } else if (containsCommonPattern(tag)) {
            // Tag is the format; sub-module, message and objects shift into the argument list, so
            // no module brackets are printed.
            logs = convert2variableArgs(subModule, message, objects);
            writeLog(logLevel, "", "", tag, logs);
        } else if (containsCommonPattern(subModule)) {
            // Tag stays a module label, sub-module becomes the format, and message leads the
            // arguments.
            logs = convert2variableArgs(DEFAULT_SUB_MODULE, message, objects);
            writeLog(logLevel, tag, "", subModule, logs);
        } else {
            // Neither label has a placeholder, so each prints as a bracketed module when
            // non-empty.
            writeLog(logLevel, tag, subModule, message, objects);
        }
    }

    /**
     * 将不定长参数都加入到Object数组中
     */
    private static Object[] convert2variableArgs(String tag, String message, Object[] objects) {
        // The "##" sentinel leaves out the first value, so the array holds message plus objects;
        // otherwise tag comes first, e.g. tag "x", message "y", objects {1} gives {"x", "y", 1}.
        final boolean containTag = "##".equals(tag);
        Object[] logs = new Object[(containTag ? 1 : 2) + (objects != null ? objects.length : 0)];
        int i = 0;
        if (!"##".equals(tag)) {
            logs[i++] = tag;
        }
        logs[i++] = message;
        if (objects != null && objects.length > 0) {
            System.arraycopy(objects, 0, logs, i, objects.length);
        }
        return logs;
    }

    /**
     * 是否包含占位符
     *
     * @param pattern 模式
     * @return true代表包含
     */
    private static boolean containsCommonPattern(final String pattern) {
        // Null or empty input is never treated as a format string.
        return !TextUtils.isEmpty(pattern) && HOLDER_PATTERN.matcher(pattern).matches();
    }

    /**
     * 最终打印的日志消息
     *
     * @param logLevel 日志等级
     * @param module   模块
     * @param subMod   子模块
     * @param message  日志内容
     * @param objects  日志内容参数
     */
    private static void writeLog(final int logLevel, final String module, final String subMod,
                                 String message, Object... objects) {
        // A higher sLevel filters more: with sLevel INFO (2), DEBUG (1) returns here while INFO,
        // WARNING and ERROR continue.
        if (sLevel > logLevel) {
            return;
        }
        // Without the caller's frame there is no file and line to print, so the message is dropped
        // and only a verbose notice is logged.
        StackTraceElement traceElement = popularStackTraceElement();
        if (traceElement == null) {
            Log.v(TAG_MAIN, "StackTraceElement is null");
            return;
        }

        // Eight base slots, of which six prefix values are used, plus one per argument or one for
        // the message, plus one each for module and sub-module. For d("a=%d", 5) this gives 9
        // slots, with two unused trailing nulls that String.format ignores.
        int paramLen = 5 + 3;
        if (objects != null && objects.length > 0) {
            paramLen += objects.length;
        } else {
            paramLen++;
        }
        // 增加二级模块的参数数量
        if (!TextUtils.isEmpty(module)) {
            paramLen++;
        }
        // 增加三级模块的参数数量
        if (!TextUtils.isEmpty(subMod)) {
            paramLen++;
        }
        // 格式化参数数量 size
        final Object[] params = new Object[paramLen];
        int size = 0;
        StringBuilder logBuilder = new StringBuilder("[%s][%s_%s][%s]");
        // The fill order must match the order of the %s placeholders in logBuilder: thread, model,
        // version, level letter.
        params[size++] = Thread.currentThread().getName();
        params[size++] = sModel;
        params[size++] = sVersion;
        params[size++] = LEVEL_NAME.get(logLevel);
        // second module
        if (!TextUtils.isEmpty(module)) {
            logBuilder.append("[%s]");
            params[size++] = module;
        }
        // 二级子模块
        if (!TextUtils.isEmpty(subMod)) {
            logBuilder.append("[%s]");
            params[size++] = subMod;
        }
        // 追加文件名 和 行数
        logBuilder.append("[%s:%s]");
        params[size++] = traceElement.getFileName();
        params[size++] = traceElement.getLineNumber();
        // With arguments, the message itself becomes part of the format; without them, it is
        // passed as a %s argument, so any % it contains prints literally, e.g. "100%" stays
        // intact.
        if (objects != null && objects.length > 0) {
            System.arraycopy(objects, 0, params, size, objects.length);
            logBuilder.append('[');
            logBuilder.append(message);
            logBuilder.append(']');
        } else {
            params[size] = message;
            logBuilder.append("[%s]");
        }

        // 将Throwable对象转换为字符串
        if (logLevel == WARNING || logLevel == ERROR) {
            // Only warnings and errors replace Throwable arguments with text from
            // BeanUtil.exceptionToString; at lower levels %s prints them through toString.
            convertException(params);
        }

        //格式化日志内容
        String loggerMessage;
        try {
            // A mismatch between placeholders and arguments, in count or type, throws here; the
            // fallback still prints the prefix and the raw message.
            loggerMessage = String.format(logBuilder.toString(), params);
        } catch (Exception e) {
            loggerMessage = fixIllegalFormatter(logBuilder.toString(), params, objects);
        }

        // NONE and unknown levels produce no output.
        switch (logLevel) {
            case DEBUG:
                Log.d(TAG_MAIN, loggerMessage);
                break;
            case INFO:
                Log.i(TAG_MAIN, loggerMessage);
                break;
            case WARNING:
                Log.w(TAG_MAIN, loggerMessage);
                break;
            case ERROR:
                Log.e(TAG_MAIN, loggerMessage);
                break;
            case NONE:
                break;
            default:
                break;
        }
    }

    private static void convertException(Object[] save) {
        // Scans every slot, including prefix and unused null slots; instanceof is false for null.
        for (int i = save.length - 1; i >= 0; i--) {
            Object item = save[i];
            if (item instanceof Throwable) {
                save[i] = BeanUtil.exceptionToString((Throwable) item);
            }
        }
    }

    private static String fixIllegalFormatter(String logPattern, Object[] params, Object[] args) {
        // Counts the slots before the caller's arguments: for d("a=%d", "x"), 9 params minus 1
        // argument leaves 8 for the header.
        int vIndex = params.length - (args == null || args.length <= 0 ? 0 : args.length);

        Object[] vParam = new Object[vIndex];
        System.arraycopy(params, 0, vParam, 0, vIndex);
        // msgIndex points just past the file:line placeholder, so prefix formats only the header
        // with vParam; String.format ignores the extra trailing values.
        int msgIndex = logPattern.indexOf("[%s:%s]") + "[%s:%s]".length();
        String prefix = String.format(logPattern.substring(0, msgIndex), vParam);
        // Takes the raw message between the '[' after the header and the final ']'. The result is the message
        // unformatted, followed by " -- origin args is $0 = ..." listing each argument.
        String msg = logPattern.substring(msgIndex + 1, logPattern.length() - 1);
        // Each argument goes through StringBuilder.append(Object), so null prints as "null".
        StringBuilder real = new StringBuilder(msg).append(" -- origin args is");
        for (int i = 0; args != null && i < args.length; i++) {
            real.append(" $").append(i).append(" = ").append(args[i]);
        }
        return prefix + real.toString();
    }


    /**
     * traceElement
     *
     * @return StackTraceElement
     */
    private static StackTraceElement popularStackTraceElement() {
        // getStackTrace lists the innermost frame first, so the last uSDKLogger frame found is the
        // outermost logger call, and the next element is the code that called the logger.
        StackTraceElement[] elements = Thread.currentThread().getStackTrace();
        int index = -1;
        for (int i = 0; i < elements.length; i++) {
            if (elements[i].getClassName().equals(uSDKLogger.class.getName())) {
                index = i;
            }
        }
        // Returns null when no logger frame exists or when that frame is the final element.
        if (index != -1 && ++index < elements.length) {
            return elements[index];
        }
        return null;
    }
}
