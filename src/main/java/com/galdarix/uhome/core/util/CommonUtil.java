/*
 * Static helpers for input checks and small device queries: matching a mobile-number pattern,
 * parsing numbers with 0 as the fallback, looking in fixed directories for an executable su file,
 * reading the debuggable flag, and reading a whole stream into a string. readConfigFromStream uses
 * the private copy and closeQuietly helpers. It closes the stream it is given, so callers cannot
 * read from that stream again.
 */
package com.galdarix.uhome.core.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.regex.Pattern;

public class CommonUtil {

    private static final String TAG = "CommonUtil";

    /**
     * Matches exactly eleven digits that start with 1. For example, "12345678901" passes, while a
     * ten-digit or twelve-digit string fails.
     */
    private static final String PHONE_REGEXP = "^1\\d{10}$";

    /**
     * SDK处于后台标志
     */
    public static volatile boolean isBackgroud = false;

    /**
     * 是否是手机号
     *
     * @param phone 手机号
     * @return true-是手机号 false-不是手机号
     */
    public static boolean isPhone(String phone) {
        if (phone == null) {
            return false;
        }
        return Pattern.matches(PHONE_REGEXP, phone);
    }

    /**
     * Returns 0 for null, empty, non-numeric or out-of-int-range input, so a parsed 0 and a
     * failure look the same; for example, "42" gives 42 and "4.2" gives 0.
     */
    public static int getIntValue(String string) {
        int value = 0;

        try {
            value = Integer.parseInt(string);
        } catch (Exception e) {
            value = 0;
        }

        return value;
    }

    /**
     * Any parse failure, including null, gives 0.0f. Float.parseFloat also accepts forms such as
     * "1e3", which gives 1000.0.
     */
    public static float getFloatValue(String string) {
        float value = 0;

        try {
            value = Float.parseFloat(string);
        } catch (Exception e) {
            value = 0;
        }

        return value;
    }


    /**
     * Returns true at the first listed directory that holds an su file which exists and is
     * executable. An exception during the search stops the loop, is printed, and the method
     * returns false.
     */
    public static boolean isSuEnable() {
        String[] location = new String[]{  "/system/bin/",
                "/system/xbin/",
                "/system/sbin/",
                "/sbin/",
                "/vendor/bin/",
                "/su/bin/"
        };
        try {
            for (String where : location) {
                File file = new File(where + "su");
                if (file.exists() && file.canExecute()) {
                    android.util.Log.i(TAG, "find su in : " + where);
                    return true;
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Any exception while reading the application info, such as a null context, leaves the result
     * false.
     */
    public static boolean isDebugApp(Context context) {
        boolean flag = false;
        try {
            ApplicationInfo info = context.getApplicationInfo();
            flag = (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (Exception e) {
        }
        return flag;
    }

    /**
     * Returns the stream's full content decoded with the platform default charset, or an empty
     * string if reading fails. The finally block closes both streams in every case.
     */
    public static String readConfigFromStream(InputStream is) {
        String result = "";
        ByteArrayOutputStream os = null;
        try {
            os = new ByteArrayOutputStream();
            copy(is, os);
            result = os.toString();
        } catch (Exception e) {
            android.util.Log.e(TAG, e.getMessage());
        } finally {
            closeQuietly(is);
            closeQuietly(os);
        }
        return result;
    }

    /**
     * Copies in 4096-byte chunks until read returns -1, then flushes and returns the number of
     * bytes copied.
     */
    private static int copy(InputStream input, OutputStream output) throws IOException {
        byte[] buffer = new byte[4096];
        int count = 0;
        int n = 0;
        while ((n = input.read(buffer)) != -1) {
            output.write(buffer, 0, n);
            count += n;
        }
        output.flush();
        return count;
    }

    /**
     * Accepts null and logs and swallows IOException, so cleanup in a finally block cannot throw
     * and hide the result already computed.
     */
    private static void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException ioe) {
            android.util.Log.e(TAG, ioe.getMessage());
        }
    }


}
