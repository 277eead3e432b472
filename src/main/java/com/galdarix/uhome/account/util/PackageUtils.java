/*
 * Wraps PackageManager lookups and timestamp formatting in stateless static helpers. When a
 * package is not found, the NameNotFoundException is caught and a default is returned instead (0,
 * "0.0.0", null or "").
 */
package com.galdarix.uhome.account.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class PackageUtils {
    /**
     * 判断当前应用是否拥有指定权限.
     *
     * @param context    context
     * @param permission permission
     * @return boolean
     */
    public static boolean hasPermission(Context context, String permission) {

        PackageManager pm = context.getPackageManager();

        // Checks the permission for this app's own package name only.
        return (pm.checkPermission(permission, context.getPackageName()) == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * 获取当前时间戳yyyy-MM-dd HH:mm:ss.SSS
     */
    public static String getCurrentTimestamp() {
        Date date = new Date();
        // A new formatter is built on every call, so no SimpleDateFormat, which is not
        // thread-safe, is shared between threads. The output is 23 characters long.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault());
        return format.format(date);
    }

    public static String getCompactTimestamp() {
        Date date = new Date();
        // Produces the same fields without separators, giving 17 digits.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.getDefault());
        return format.format(date);
    }

    public static int getVersionCode(Context context, String pkgName) {
        // A null context gives 0, and so does a package that is not found. A null or empty pkgName
        // means this app's own package.
        if (context == null) {
            return 0;
        }
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo info = pm.getPackageInfo(
                    TextUtils.isEmpty(pkgName) ? context.getPackageName() : pkgName, 0);
            return info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /**
     * 通过包名获取应用程序的版本名称。
     * @param context context
     * @param packageName packageName
     * @return 返回包名所对应的应用程序的版本名称, 找不到时为"0.0.0"。
     */
    public static String getVersionName(Context context, String packageName){
        PackageManager packageManager = context.getPackageManager();
        // "0.0.0" survives only when the lookup throws. A package that is found but has no version
        // name makes the method return null. Unlike getVersionCode, packageName is not defaulted
        // to this app.
        String versionName = "0.0.0";
        try {
            PackageInfo packInfo = packageManager.getPackageInfo(packageName,0);
            versionName = packInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return versionName;
    }


    /**
     * 获取meta data
     *
     * @return metaData
     */
    public static Bundle getMetaData(Context context) {
        PackageManager packageManager = context.getPackageManager();
        ApplicationInfo applicationInfo;
        try {
            applicationInfo = packageManager.getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            // This is null when the manifest declares no meta-data.
            return applicationInfo.metaData;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return null;
    }

    public static String getMetaDataValue(Context context, String key) {
        Bundle metaData = getMetaData(context);
        String res = "";
        if (metaData != null) {
            Object ret = metaData.get(key);
            // A missing key yields "", while a value that is not a String throws
            // ClassCastException at the cast.
            res = ret == null ? "" : (String)ret;
        }
        return res;
    }

}
