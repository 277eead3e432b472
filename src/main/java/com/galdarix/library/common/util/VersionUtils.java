/*
 * Reports whether the device runs Android 6.0, API 23, or later.
 */
package com.galdarix.library.common.util;

import android.os.Build;

public class VersionUtils {
    public static boolean isAboveMarshmallow() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }
}
