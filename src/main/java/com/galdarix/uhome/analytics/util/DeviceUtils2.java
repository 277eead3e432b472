/*
 * Read-only accessors for device identifiers and hardware names, taken from telephony and Wi-Fi
 * services and from Build. Failures mostly give a placeholder instead of an exception: null for
 * the IMEI, "UNKNOWN" for the operator, and twelve zeros for the MAC address when the Wi-Fi
 * service or connection info is missing.
 */
package com.galdarix.uhome.analytics.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.zalteno.library.common.log.Logger2;

public final class DeviceUtils2 {
    

    
    /**
     * Returns null when the telephony service is missing or getDeviceId throws, for example
     * without phone-state permission; the exception is logged.
     */
    public static String getImei(Context context) {
        String imei = null;
        try {
            TelephonyManager tm = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                imei = tm.getDeviceId();
            }
        } catch (Exception e) {
            Logger2.error("Read IMEI failed :" + e);
        }

        return imei;
    }
    
    /**
     * Returns "UNKNOWN" for a null context, a missing phone-state permission, a null subscriber
     * ID, or an ID that does not start with "460". Otherwise the two characters after that prefix
     * pick one of three fixed name strings. Example: "46001…" gives "01". Codes not listed also
     * return "UNKNOWN".
     */
    public static String getOperatorName(Context context) {
         if (context == null)
             return "UNKNOWN";
         else {
             if (!AppUtils.hasPhoneStatePermission(context)) {
                 Logger2.info("missing permission so return unknown from getSimOperatorName");
                 return "UNKNOWN";
             } else {
                 TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                 String operator = manager.getSubscriberId();
                 if (operator == null || !operator.startsWith("460")) {
                     return "UNKNOWN";
                 } else {
                     String novn = "";
                     try {
                         // An ID shorter than five characters throws here; novn stays "" and the
                         // switch falls through to "UNKNOWN".
                         novn = operator.substring(3, 5);
                     } catch (StringIndexOutOfBoundsException e) {
                         e.printStackTrace();
                     }
                     Object op;
                     switch (novn) {
                     case "00":
                     case "02":
                     case "04":
                     case "07":
                         op = "\u4e2d\u56fd\u79fb\u52a8";
                         break;
                     case "01":
                     case "06":
                     case "09":
                         op = "\u4e2d\u56fd\u8054\u901a";
                         break;
                     case "03":
                     case "05":
                     case "11":
                         op = "\u4e2d\u56fd\u7535\u4fe1";
                         break;
                     default:
                         op = "UNKNOWN";
                     }
                     return (String) op;
                 }
             }
         }
     }
    
    /**
     * A null context returns null. Otherwise the address is whatever WifiInfo reports.
     */
    public static String getMacAddress(Context context) {
        String mac = null;
        if (context == null) {
            return mac;
        }

        WifiManager wifiMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (wifiMgr == null) {
            return "000000000000";
        }
        WifiInfo info = wifiMgr.getConnectionInfo();
        if (info != null) {
            mac = info.getMacAddress();
        } else {
            mac = "000000000000";
        }
        return mac;
    }
    
    @SuppressWarnings("deprecation")
    public static String getModel() {
        return Build.MODEL;
    }

    public static String getBrand() {
        String brand = Build.BRAND;
        return brand;
    }

   
}
