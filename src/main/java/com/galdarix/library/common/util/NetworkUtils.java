package com.galdarix.library.common.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.lang.reflect.Method;
import java.net.InetAddress;
import java.util.Locale;

/**
 * The device's network as the SDK sees it: Wi-Fi name and BSSID, the active network's type, the
 * hotspot state, multicast and name lookups.
 */
public class NetworkUtils {
    private static final String UNKNOWN_SSID = "<unknown ssid>";
    private static WifiManager.MulticastLock multicastLock;

    private static WifiInfo wifiInfo(Context context) {
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wifi == null ? null : wifi.getConnectionInfo();
    }

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    /**
     * The connected Wi-Fi's name without quotes, or "" when there is none.
     */
    public static String getWifiSsid(Context context) {
        WifiInfo info = wifiInfo(context);
        String ssid = info == null ? null : info.getSSID();
        if (ssid == null || UNKNOWN_SSID.equals(ssid)) {
            return "";
        }
        return ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"") ? ssid.substring(1, ssid.length() - 1) : ssid;
    }

    public static String getBssid(Context context) {
        WifiInfo info = wifiInfo(context);
        return info == null || info.getBSSID() == null ? "" : formatMacAddress(info.getBSSID());
    }

    /**
     * The Wi-Fi name on Wi-Fi, the type name on other networks, "" with no network.
     */
    public static String getNetworkName(Context context) {
        NetworkInfo info = activeNetwork(context);
        if (info == null || !info.isConnected()) {
            return "";
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? getWifiSsid(context) : info.getTypeName();
    }

    /**
     * The active network's ConnectivityManager.TYPE_* value, -1 with no network.
     */
    public static int getNetworkType(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info == null || !info.isConnected() ? -1 : info.getType();
    }

    public static boolean isWifiApEnabled(Context context) {
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        try {
            Method method = WifiManager.class.getMethod("isWifiApEnabled");
            return wifi != null && (Boolean) method.invoke(wifi);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * The 12 upper-case hex digits the SDK's binders check for: "a0:b1:c2:d3:e4:f5" and
     * "a0-b1-c2-d3-e4-f5" give "A0B1C2D3E4F5"; anything else is only upper-cased.
     */
    public static String formatMacAddress(String mac) {
        if (mac == null) {
            return null;
        }
        String hex = mac.replaceAll("[^0-9A-Fa-f]", "").toUpperCase(Locale.ENGLISH);
        return hex.length() == 12 ? hex : mac.toUpperCase(Locale.ENGLISH);
    }

    public static synchronized void acquireMulticastLock(Context context) {
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifi != null && multicastLock == null) {
            multicastLock = wifi.createMulticastLock("uSDK");
            multicastLock.acquire();
        }
    }

    public static synchronized void releaseMulticastLock() {
        if (multicastLock != null) {
            if (multicastLock.isHeld()) {
                multicastLock.release();
            }
            multicastLock = null;
        }
    }

    /**
     * The host's first address through the system resolver, or null.
     */
    public static String resolveIpByName(String name) {
        try {
            return InetAddress.getByName(name).getHostAddress();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The gateway of the Wi-Fi network in dotted form, or "" when unknown.
     */
    public static String getRouterIp(Context context) {
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        DhcpInfo dhcp = wifi == null ? null : wifi.getDhcpInfo();
        if (dhcp == null || dhcp.gateway == 0) {
            return "";
        }
        int ip = dhcp.gateway;
        return (ip & 0xff) + "." + (ip >> 8 & 0xff) + "." + (ip >> 16 & 0xff) + "." + (ip >> 24 & 0xff);
    }
}
