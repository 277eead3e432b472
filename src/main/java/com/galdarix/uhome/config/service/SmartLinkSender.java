/*
 * Turns SmartLink parameters into one native startSmartConfig call. Null strings become empty, the
 * type id list becomes an array, and when the device is running a Wi-Fi hotspot a local address is
 * looked up and passed along. The parameters are logged with the password masked and the type ids
 * joined. The single shared instance owns its ConfigNative, whose received packets go to
 * MessageCommunicator, and stopSmartConfig2 forwards the native stop code unchanged.
 */
package com.galdarix.uhome.config.service;

import android.content.Context;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.util.CollectionUtil;
import com.galdarix.library.common.util.NetworkUtils;
import com.galdarix.uhome.usdk.base.message.MessageCommunicator;
import com.galdarix.uhome.usdk.base.message.RequestSender2;
import com.galdarix.uhome.usdk.base.json.BasicReq;
import com.galdarix.uhome.usdk.base.service.SdkConfig;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.List;

public class SmartLinkSender implements RequestSender2 {

    private com.galdarix.uhome.config.service.ConfigNative configNative;

    private static class SmartLinkSenderHolder {
        private static SmartLinkSender instance = new SmartLinkSender();
    }

    public static SmartLinkSender getInstance() {
        return SmartLinkSenderHolder.instance;
    }

    private SmartLinkSender() {
        configNative = new ConfigNative();
        configNative.setUserPackageReceive(MessageCommunicator.getInstance());
    }

    /**
     * Package-private, so it is called from this package, such as SmartLinkConfigManager; the
     * period and txtimeout values pass to native code as given.
     */
    int startSmartConfig2(String ssid, String bssid, String password, String supKey, List<String> typeIdList, int broadcastOnly, int period, int txtimeout) {
        if (null == ssid) {
            ssid = "";
        }
        if (null == bssid) {
            bssid = "";
        }
        if (null == password) {
            password = "";
        }
        if (null == supKey) {
            supKey = "";
        }
        // A null or empty list becomes an empty String array; otherwise toArray gives an Object
        // array in list order.
        Object[] typeIdArray = CollectionUtil.isNullOrEmpty(typeIdList) ? new String[0] : typeIdList.toArray();

        final Context context = SdkConfig.getInstance().getContext();
        // localIp stays empty unless a hotspot is enabled and getLocalHotspotIp finds its address.
        final String localIp = NetworkUtils.isWifiApEnabled(context) ? getLocalHotspotIp() : "";

        // The password is logged as ****** unless it is empty.
        uSDKLogger.d("CFG&BD", "SMLK", "startSmartConfig(\n ssid = %s,\n bssid = %s,\n password = %s,\n devId = %s,"
                + "\n typeIdList = %s,\n security = %d,\n seedId = %d,\n txtimeout = %d,\n localIp = %s).",
                ssid, bssid, password.isEmpty() ? "" : "******", supKey, joinTypeIds(typeIdArray), broadcastOnly, period, txtimeout, localIp);

        int ret = configNative.startSmartConfig(ssid, bssid, password, supKey, localIp, typeIdArray, broadcastOnly, period, txtimeout);
        uSDKLogger.d("CFG&BD", "SMLK", "startSmartConfig %s ret %d", supKey, ret);
        return ret;
    }

    /**
     * Joins the elements with '|'; for example, {"a","b"} gives "a|b", and an empty or null array
     * gives "".
     */
    private String joinTypeIds(Object[] typeIds) {
        if (typeIds == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (Object o : typeIds) {
            if (sb.length() > 0) {
                sb.append("|");
            }
            sb.append(o);
        }
        return sb.toString();
    }

    /**
     * Scans every interface address, skipping loopback and link-local ones. It returns the fixed
     * address only when some interface holds exactly that address, and returns "" if none does or
     * if the scan throws.
     */
    private String getLocalHotspotIp() {
        try {
            final Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            while (interfaces.hasMoreElements()) {
                final Enumeration<InetAddress> addresses = interfaces.nextElement().getInetAddresses();
                while (addresses.hasMoreElements()) {
                    final InetAddress address = addresses.nextElement();
                    if (!address.isLoopbackAddress() && !address.isLinkLocalAddress()) {
                        final String ip = address.getHostAddress();
                        if (ip != null && ip.equals("192.168.43.1")) {
                            return "192.168.43.1";
                        }
                    }
                }
            }
        } catch (Exception e) {
            uSDKLogger.e("CFG&BD", "SMLK", "get my wifi ap ip fail -> %s", e);
        }
        return "";
    }

    public int stopSmartConfig2() {
        uSDKLogger.d("CFG&BD", "SMLK", "stopSmartConfig().");
        int ret = configNative.stopSmartConfig();
        uSDKLogger.d("CFG&BD", "SMLK", "stopSmartConfig() ret %d", ret);
        return ret;
    }

    @Override
    public int send(BasicReq req) {
        return 0;
    }
}
