package com.galdarix.uhome.control.cloud.service;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.util.NetworkUtils;
import com.galdarix.uhome.usdk.base.service.BaseNative;

import java.net.InetAddress;
import java.util.List;

/**
 * C++ control service.
 *
 */
public class CloudControlNative extends BaseNative {
    private long handle;

    private static final com.galdarix.library.okhttp.dns.HttpDnsResolver DNS = new com.galdarix.library.okhttp.dns.HttpDnsResolver();

    /**
     * Returns the host address of the first entry DNS.lookup gives back, or null if it gives back null.
     * An empty list throws inside the try, which sends it to the NetworkUtils fallback, as does
     * any other exception.
     */
    public static String resolveIpByName(String hostName){
        try {
            List<InetAddress> list = DNS.lookup(hostName);
            if(list == null){
                return null;
            }
            return list.get(0).getHostAddress();
        } catch (Exception e) {
            uSDKLogger.e("CTL", "CLOUD","resolveIpByName Exception: " + e.toString() );
            // The exception is logged before falling back, so a failure shows in the log even when
            // the fallback succeeds.
            return NetworkUtils.resolveIpByName(hostName);
        }
    }

    public long getHandle() {
        return this.handle;
    }

    public native int userCreate(long handle, int domain, String appid, String qxid, String token, int connect);

    public native void userDelete();

    public native int devLogin(String qxid, String token);

    public native int devLogout(String qxid);

    public native int userStart();

    public native int userStop();

    public native int devControl(String jsonReq);

    public native int caeCloudState();

    @Override
    protected String getLogMainModule() {
        return "CTL";
    }

    @Override
    protected String getLogSubModule() {
        return "CLOUD";
    }

}
