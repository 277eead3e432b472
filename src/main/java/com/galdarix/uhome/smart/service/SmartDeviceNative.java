/*
 * Declares the JNI methods of the smart-device stack; each is implemented in native code and
 * mostly returns an int result code or a string. It also has a static host lookup helper.
 * resolveIpByName tries the shared HTTP DNS resolver first and falls back to NetworkUtils only
 * when that attempt throws. The instance methods carry no Java state of their own beyond what
 * BaseNative supplies.
 */
package com.galdarix.uhome.smart.service;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.util.NetworkUtils;
import com.galdarix.uhome.usdk.base.service.BaseNative;

import java.net.InetAddress;
import java.util.List;

public class SmartDeviceNative extends BaseNative {
    /**
     * One resolver shared by every lookup in the process.
     */
    private static final com.galdarix.library.okhttp.dns.HttpDnsResolver DNS = new com.galdarix.library.okhttp.dns.HttpDnsResolver();

    /**
     * Returns the first address the HTTP DNS lookup gives. A null list returns null with no
     * fallback. An empty list throws IndexOutOfBoundsException from get(0), which is caught, so
     * that case falls back to NetworkUtils, as does any lookup error.
     */
    public static String resolveIpByName(String domainName) {
        try {
            List<InetAddress> inetAddressList = DNS.lookup(domainName);

            if (inetAddressList == null) {
                return null;
            }

            return inetAddressList.get(0).getHostAddress();
        } catch (Exception e) {
            uSDKLogger.w("resolveIpByName excp -> %s", e);
            return NetworkUtils.resolveIpByName(domainName);
        }
    }

    public native int init(String appId, int port, String mac, String type);

    public native int release();

    public native int reportStatus(String status_json, String extra_json);

    public native int reportAlarm(String alarm_json, String extra_json);

    /**
     * isStatus is passed through as an int flag; its meaning is set by the native side.
     */
    public native int reportBigData(String type, String devId, String bigDate_json, int isStatus);

    public native String addDevice(String masterMac, String slaveMac, String type, String subDev, String feature, String pincode, String extra_json);

    public native String addSlaveDevice(String masterMac, String slaveMac, String type, String subDev, String feature, String pincode, String extra_json);

    /**
     * Unlike addDevice, this takes no pincode and takes a boolean in place of the extra JSON
     * string.
     */
    public native String addDeviceByRandomPrefix(String masterMac,
                                                String slaveMac,
                                                String type,
                                                String subDev,
                                                String feature,
                                                boolean extra);

    public native int delDevice(String slaveMac);

    public native int readRsp(String uuid, int result, String property_name, int property_value);

    public native int writeRsp(String seq, int result, int property_error);

    public native int opRsp(String uuid, int result, String errorName, int args);

    public native int bindWindow(String mac, String replayJson);

    public native int businessUp(String masterMac, String slaveMac, byte[] msg, int length);

    public native String getBindQRCode(String appId, String param);

    public native int refreshMdns();

    public native int restartDevGW();

    /**
     * wifiMode is an int here; SmartDeviceService takes a double and truncates it before calling.
     */
    public native int bindDevice(String masterMac, String slaveMac, String deviceToken, int wifiMode, int delayConfirmTime);

    public native int bindDeviceBySmartLink(String slaveMac, String brandName, String ssid, String companyName, String passwd, int timeout);

    public native int startWifiScanDevice(int timeoutSeconds);

    public native int stopWifiScanDevice();
}
