/*
 * Static helpers for the analytics code. They cover permission checks, network availability and
 * type, settings read from SharedPrefsStore, package version and manifest meta-data lookup, and
 * debug logging of protobuf messages with appkey lines masked. The helpers are independent, and
 * the only static state is the permission-name strings and the network-type table.
 */
package com.galdarix.uhome.analytics.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.google.protobuf.MessageLite;
import com.galdarix.library.common.util.SharedPrefsStore;
import com.galdarix.uhome.analytics.model.GlobalConfig;
import com.zalteno.library.common.log.Logger2;
import com.galdarix.library.common.util.permissions.PermissionManager;
import com.galdarix.library.common.util.permissions.PermissionResult;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public class AppUtils {
    public static String readPhoneStatePermission = "android.permission.READ_PHONE_STATE";
    public static String internetPermission = "android.permission.INTERNET";
    /**
     * The index is a TelephonyManager.NETWORK_TYPE_* code: 0 is UNKNOWN, 13 is LTE and 18 is
     * IWLAN. Higher codes fall back to "UNKNOWN" in getMobileNetworkType.
     */
    private static String[] networkTypeNames = { "UNKNOWN", "GPRS", "EDGE", "UMTS",
        "CDMA", "EVDO_0", "EVDO_A", "1xRTT", "HSDPA", "HSUPA", "HSPA",
        "iDen", "EVDO_B", "LTE", "eHRPD", "HSPA+", "GSM", "TD_SCDMA", "IWLAN" };

    public static boolean hasPermission(Context cxt, String permission) {
        // 0 is PackageManager.PERMISSION_GRANTED. This checks only whether the package has the
        // permission, not any runtime grant dialog.
        return cxt.getPackageManager().checkPermission(permission, cxt.getPackageName()) == 0;
    }

    public static String getSdkVersion(Context cxt) {
        return SharedPrefsStore.getInstance(cxt).getString("u_sdk_ver", "");
    }

    /**
     * Returns true only when the INTERNET permission is present and an active network reports
     * isAvailable. Both failure paths log an error only when GlobalConfig.reportEnabled is set.
     */
    public static boolean isNetworkAvailable(Context cxt) {
        if (hasPermission(cxt, internetPermission)) {
            NetworkInfo network = ((ConnectivityManager) cxt.getSystemService("connectivity")).getActiveNetworkInfo();
            if ((network != null) && (network.isAvailable())) {
                return true;
            }
            if (GlobalConfig.reportEnabled) {
                Logger2.error("Network error");
            }
        } else {
            if (GlobalConfig.reportEnabled) {
                Logger2.error("lost----> android.permission.INTERNET");
            }
        }
        return false;
    }

    /**
     * The message is logged only when the fixed level 1 is at least Logger2.logLevel. Returns
     * false only when the text is empty or toString throws; it returns true otherwise, including
     * when nothing is logged.
     */
    public static boolean logProtobufMessage(MessageLite message) {
        int logLevel = 1;
        if (logLevel >= Logger2.logLevel) {

            try {
                String buffer = message.toString();
                if (TextUtils.isEmpty(buffer)) {
                    Logger2.warning("nothing to show");
                    return false;
                }
                // A limit of 10 yields at most 10 pieces, with the last piece holding the rest of
                // the text unsplit. The appkey masking applies only to the pieces before that last
                // one.
                String[] split = buffer.split("\n", 10);
                StringBuffer sb = new StringBuffer();
                for (int i = 0; i < split.length; i++) {
                    String s = split[i];
                    if (s.contains("appkey") && i < (split.length - 1)) {
                        sb.append("  appKey: \"????\" \n");
                    } else {
                        sb.append(s + "\n");
                    }
                }
                Logger2.debug("protobuf send :\n" + sb.toString());
            } catch (Exception e) {
                Logger2.warning("protobuf to string fail! is confuse the class extend GeneratedMessage?");
                e.printStackTrace();
                return false;
            }
        }
        return true;
    }

    public static String formatNow() {
        Date date = new Date();
        // A new formatter is created on each call and uses the default time zone and locale.
        SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        return timeFormat.format(date);
    }

    public static String getOsVersion(Context cxt) {
        return Build.VERSION.RELEASE;
    }

    /**
     * Asks PermissionManager rather than PackageManager, so the answer comes from its
     * PermissionResult.granted flag.
     */
    public static boolean hasPhoneStatePermission(Context mContext) {
        PermissionResult result = PermissionManager.getInstance().isPermissionGranted(mContext, readPhoneStatePermission);
        if (result.granted) {
            return true;
        }
        return false;
    }

    public static int getReportPolicy(Context cxt) {
        // Returns 1 when no policy has been stored.
        return SharedPrefsStore.getInstance(cxt).getInt("local_report_policy", 1);
    }

    /**
     * Type 0 is ConnectivityManager.TYPE_MOBILE and type 1 is TYPE_WIFI. Mobile resolves to the
     * radio technology name, other types return NetworkInfo's type name, and no active network
     * returns "UNKNOWN".
     */
    public static String getNetworkType2(Context cxt) {
        NetworkInfo network = ((ConnectivityManager) cxt.getSystemService("connectivity")).getActiveNetworkInfo();
        if (network != null) {
            if (network.getType() == 0)
                return getMobileNetworkType(cxt);
            if (network.getType() == 1) {
                return "WIFI";
            }
            return network.getTypeName();
        }
        return "UNKNOWN";
    }
    
    
    
    private static String getMobileNetworkType(Context cxt) {
        TelephonyManager teleManager = (TelephonyManager) cxt.getSystemService(Context.TELEPHONY_SERVICE);
        int networkType = teleManager.getNetworkType();
        if (networkType >= 0 && networkType < networkTypeNames.length) {
            return networkTypeNames[networkType];
        }
        return "UNKNOWN";
    }

    /**
     * Closing the writer flushes it into the buffer before toString reads it. Closing a
     * ByteArrayOutputStream has no effect, so its IOException is ignored. toString decodes with
     * the platform default charset.
     */
    public static String stackTraceToString(Throwable throwable) {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        PrintWriter writer = new PrintWriter(buf);
        throwable.printStackTrace(writer);
        writer.close();
        try {
            buf.close();
        } catch (IOException e) {
        }
        return buf.toString();
    }
    
    /**
     * A null context returns 0. An empty package name means the caller's own package, and a
     * package that is not found also gives 0.
     */
    public static int getVersionCode(Context cxt, String packageName) {
        if (cxt == null)
            return 0;
        else {
            PackageManager pm = cxt.getPackageManager();
            int versionCode = 0;
            try {
                PackageInfo packageInfo = pm.getPackageInfo(TextUtils.isEmpty(packageName)  ? cxt.getPackageName() : packageName, 0);
                versionCode = packageInfo.versionCode;
            } catch (NameNotFoundException e) {
                versionCode = 0;
            }
            return versionCode;
        }
    }
    
    public static String getActivityName(Context cxt) {
        if (cxt == null) return "";
        if (!(cxt instanceof Activity)) {
            Logger2.error("get activity name with a no activity context");
        }
        String cn = null;
        try {
            cn = cxt.getClass().getSimpleName();
        } catch (Exception e) {
            e.printStackTrace();
            Logger2.warning("to string for get activity name fail!");
        }
        return cn == null ? "" : cn;
    }
    
    /**
     * "0.0.0" is returned only when the package is not found; a found package's versionName is
     * returned as is. packageName is used as given, with no default to the caller's own package.
     */
    public static String getVersionName(Context cxt, String packageName) {
        PackageManager pm = cxt.getPackageManager();
        String versionName = "0.0.0";
        try {
            PackageInfo packageInfo = pm.getPackageInfo(packageName, 0);
            versionName = packageInfo.versionName;
        } catch (NameNotFoundException e) {}
        return versionName;
    }
    
    /**
     * Returns null when the package lookup fails or the manifest declares no meta-data.
     */
    public static Bundle getAppMetaData(Context context) {
        PackageManager packageManager = context.getPackageManager();
        try {
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return applicationInfo.metaData;
        } catch (NameNotFoundException e) {
        }
        return null;
    }

    public static String getMetaDataString(Context context, String key) {
        String value = "";
        Bundle meta = getAppMetaData(context);
        // The value is concatenated onto "", so a missing key yields the text "null" while a
        // missing Bundle yields "". Non-string values come back as their toString text.
        if (meta != null) value += meta.get(key);
        return value;
    }
    
}
