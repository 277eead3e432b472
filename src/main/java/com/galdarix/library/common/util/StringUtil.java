/*
 * Static string helpers for exception text, fixed-format version comparison, regex extraction, and
 * conversions between hex text, bytes and ints. The hex routines share HEX_STR, where each
 * character's index is its nibble value, and hex2Binary validates its input with isHexOnly first.
 * Invalid input is mostly reported with a uSDKLogger warning and a neutral result (empty array,
 * -1, false or null) instead of an exception.
 */
package com.galdarix.library.common.util;

import android.text.TextUtils;

import com.galdarix.library.common.logger.uSDKLogger;

import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 处理字符串
 */
public class StringUtil {

    private StringUtil() {
    }

    /**
     * 异常转化为字符串
     *
     * @param e 待处理异常
     * @return String
     */
    public static String exception2String(Exception e) {
        // printStackTrace writes the full trace into the buffer, and toString decodes it with the
        // platform default charset; if that path throws, only e.getMessage() is returned, which
        // may be null.
        if (e == null) {
            return "";
        }
        try (ByteArrayOutputStream baos = new ByteArrayOutputStream();
             PrintWriter pw = new PrintWriter(baos)) {
            e.printStackTrace(pw);
            pw.flush();
            return baos.toString();
        } catch (Exception ex) {
            uSDKLogger.d("exception2String get excp %s", ex);
        }
        return e.getMessage();
    }

    /**
     * 版本比较
     * 如果first的版本高于second则返回true，低于和等于均返回false
     *
     * @param first  版本a
     * @param second 版本b
     * @return boolean
     */
    public static boolean compareVersion(String first, String second) {
        // Both versions must be non-empty and match VERSION_PATTERN (digit.digit.two digits, e.g.
        // "1.2.03"), or the result is false.
        if (TextUtils.isEmpty(first) || TextUtils.isEmpty(second)) {
            uSDKLogger.w("invalid version first=%s ,second=%s", first, second);
            return false;
        } else if (!first.matches(VERSION_PATTERN) || !second.matches(VERSION_PATTERN)) {
            uSDKLogger.w("invalid version first=%s ,second=%s", first, second);
            return false;
        }
        try {
            // Both strings have the same fixed width, so character order equals numeric order:
            // "1.2.10" and "1.2.09" first differ at '1' > '0', giving true, while equal strings
            // give 0 and false.
            int result = first.compareTo(second);
            return result > 0;
        } catch (Exception e) {
            uSDKLogger.e(exception2String(e));
            return false;
        }
    }


    /**
     * 从文本中获取正则表达式匹配内容
     *
     * @param text 带匹配的文本
     * @param reg  待正则表达式
     * @return String
     */
    public static String findStrByReg(String text, String reg) {
        if (TextUtils.isEmpty(text) || TextUtils.isEmpty(reg)) {
            return null;
        }
        // The pattern is compiled on every call, and a malformed reg throws PatternSyntaxException
        // to the caller; only the first match is returned.
        Pattern pattern = Pattern.compile(reg);
        Matcher matcher = pattern.matcher(text);
        if (matcher.find()) {
            return matcher.group();
        }
        return null;
    }


    /**
     * 将 HEX 字符串装换成 字节数组，
     * 非纯16进制字符或长度不能被２整除时返回空数组
     *
     * @param hexStr Hex字符串
     * @return byte[]
     */
    public static byte[] hex2Binary(String hexStr) {
        // 1、 需要全部由符合类似 010A3b4 , 9AB9 这样的纯16进制字符构成
        boolean pattern = isHexOnly(hexStr);
        if (!pattern) {
            uSDKLogger.w("hex2Binary source not hex only!");
            return new byte[0];
        }
        // 2、长度需要是 2 的倍数
        int mod = hexStr.length() % 2;
        if (mod != 0) {
            uSDKLogger.w("hex2Binary source length not div 2 !");
            return new byte[0];
        }

        // Lowercasing lets indexOf in HEX_STR give each digit's value, and each pair combines high
        // nibble first, e.g. "0A3b" becomes {0x0A, 0x3B}.
        hexStr = hexStr.toLowerCase();
        byte[] result = new byte[hexStr.length() / 2];
        for (int i = 0; i < result.length; i++) {
            result[i] = (byte) (HEX_STR.indexOf(hexStr.charAt(2 * i)) << 4
                    | HEX_STR.indexOf(hexStr.charAt(2 * i + 1)));
        }
        return result;
    }


    /**
     * 将16进制字符串转化为整型
     * 转化失败时 会输出警告日志 返回 -1
     *
     * @param hex       hex 字符串
     * @param fromIndex 起始位置
     * @param toIndex   结束位置
     * @return int
     */
    public static int hex2Int(String hex, int fromIndex, int toIndex) {
        try {
            // Any failure, such as a null string, a bad range, non-hex text or a value beyond int
            // range like "ffffffff", ends in the catch and returns -1. Example: hex2Int("1A2B", 0,
            // 2) parses "1A" to 26.
            String sub = hex.substring(fromIndex, toIndex);
            return Integer.valueOf(sub, 16);
        } catch (Exception e) {
            uSDKLogger.w("hex2Int error %s(%d-%d) is not integer.",
                    hex, fromIndex, toIndex);
            return -1;
        }
    }

    /**
     * 二进制转化为hex字符串
     *
     * @param origin 原始数据
     * @return String
     */
    public static String binary2Hex(byte[] origin) {
        String stmp;
        StringBuilder sb = new StringBuilder();
        if (origin != null) {
            for (byte anOrigin : origin) {
                // 将byte类型数据转换成16进制的字符串，但是这个字符串可能只有一位也可能是两位
                stmp = Integer.toHexString(anOrigin & 0xFF);
                // Pads to two digits: byte 5 gives "05" and byte -1 masks to 255, giving "ff";
                // null input returns "".
                if (stmp.length() < 2) {
                    sb.append(0);
                }
                sb.append(stmp);
            }
        }
        return sb.toString();
    }

    /**
     * 将 Byte 数组转化为 0xFF 0xFF 形式并去除前后空格
     *
     * @param data 原始数据
     * @return String
     */
    public static String printHex(byte[] data) {
        String stmp;
        StringBuilder sb = new StringBuilder();
        if (data != null) {
            for (byte anOrigin : data) {
                // 将byte类型数据转换成16进制的字符串，但是这个字符串可能只有一位也可能是两位
                sb.append("0x");
                // Uses the same masking as binary2Hex, uppercased: {5, -1} prints "0x05 0xFF".
                // trim removes the last space, and null gives "".
                stmp = Integer.toHexString(anOrigin & 0xFF).toUpperCase();
                if (stmp.length() < 2) {
                    sb.append(0);
                }
                sb.append(stmp)
                        .append(" ");
            }
        }
        return sb.toString().trim();
    }


    /**
     * 是否空字符串或空白字符 (当传参等于null,或Trim后的字符串为空字符串 输出返回值 true)
     *
     * @param str 待校验字符串
     * @return boolean
     */
    public static boolean isNullOrBlank(String str) {
        // trim strips leading and trailing characters up to the space character, so "  " and "\t"
        // count as blank.
        return str == null || TextUtils.isEmpty(str.trim());
    }


    /**
     * 字符串是否仅由 0 - 9 a - f A - F 的16进制字符构成
     *
     * @param value 待处理的字符串
     * @return 构成均为给定范围字符为true 反之 false
     */
    public static boolean isHexOnly(String value) {
        // Null, empty and blank values are rejected before scanning; any other character,
        // including an inner space, fails the indexOf check.
        if (isNullOrBlank(value)) {
            return false;
        }
        value = value.toLowerCase();
        int length = value.length();
        for (int i = 0; i < length; i++) {
            int index = HEX_STR.indexOf(value.charAt(i));
            if (-1 == index) {
                return false;
            }
        }
        return true;
    }

    /**
     * Each character's index equals its hex value, which hex2Binary relies on.
     */
    private final static String HEX_STR = "0123456789abcdef";

    /**
     * Requires exactly digit, dot, digit, dot, two digits, so "10.0.01" and "1.2.3" both fail.
     */
    private final static String VERSION_PATTERN = "^(\\d\\.){2}\\d{2}$";

}
