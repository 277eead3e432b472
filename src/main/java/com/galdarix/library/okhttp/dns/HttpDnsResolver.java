/*
 * Resolves host names for OkHttp clients that NetworkManager builds with DNS enabled, preferring
 * entries cached in HttpDnsManager. Empty names yield null, and dotted IPv4 literals are parsed
 * without any lookup. With HTTP DNS disabled, a cached entry is used, else system DNS; with it
 * enabled, the order is cache, then a fresh HTTP DNS query, then system DNS. Any system DNS answer
 * is stored back in the cache with ttl 300, so later lookups of that host hit the cache in either
 * mode.
 */
package com.galdarix.library.okhttp.dns;

import android.text.TextUtils;

import com.galdarix.library.common.logger.uSDKLogger;
import okhttp3.Dns;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class HttpDnsResolver implements Dns {
    private static final Dns systemDns = Dns.SYSTEM;

    @Override
    public List<InetAddress> lookup(String hostname) throws UnknownHostException {
        uSDKLogger.d("https dns lookup url:" + hostname);
        LocalIpInfo ipInfo;
        List<InetAddress> ret = new ArrayList<>();
        if (TextUtils.isEmpty(hostname)) {
            return null;
        } else if (isIpLiteral(hostname)) {
            // getAllByName parses an IP literal without a network lookup.
            ret.addAll(Arrays.asList(InetAddress.getAllByName(hostname)));
            return ret;
        } else if (!HttpDnsManager.getInstance().getEnabled().get()) {
            // http dns disabled: cached entry, else system dns
            ipInfo = getCachedEntry(hostname);
            if (HttpDnsManager.getInstance().hasIps(ipInfo)) {
                List<InetAddress> httpDnsAddresses = resolveAddresses(ipInfo.getIpList());
                uSDKLogger.d("https dns from cache return:" + httpDnsAddresses);
                return httpDnsAddresses;
            }

            List<InetAddress> dnsAddresses = systemDns.lookup(hostname);
            uSDKLogger.d("https dns disable url:" + hostname + " so with system lookup result:" + dnsAddresses);
            if (dnsAddresses != null && dnsAddresses.size() > 0) {
                HttpDnsManager.getInstance().cacheAddresses(hostname, dnsAddresses);
                return dnsAddresses;
            } else return null;
        } else {
            // http dns enabled: cached entry, else http dns query, else system dns
            ipInfo = getCachedEntry(hostname);
            // A cached entry may come from an earlier system DNS fallback, so it is served here
            // without a new HTTP DNS query until it expires.
            if (HttpDnsManager.getInstance().hasIps(ipInfo)) {
                List<InetAddress> httpDnsAddresses = resolveAddresses(ipInfo.getIpList());
                uSDKLogger.d("https dns from cache return:" + httpDnsAddresses);
                return httpDnsAddresses;
            }

            // fetchAndCache only reports success, so the cache is read again to get the stored
            // list.
            if (HttpDnsManager.getInstance().fetchAndCache(hostname)) {
                ipInfo = getCachedEntry(hostname);
                if (HttpDnsManager.getInstance().hasIps(ipInfo)) {
                    List<InetAddress> httpDnsAddresses = resolveAddresses(ipInfo.getIpList());
                    uSDKLogger.d("https dns direct return:" + httpDnsAddresses);
                    return httpDnsAddresses;
                }
            }

            uSDKLogger.d("https dns fail! so with system dns lookup");
            // Dns.SYSTEM throws UnknownHostException when the name does not resolve, and that
            // exception propagates to OkHttp.
            List<InetAddress> dnsAddresses = systemDns.lookup(hostname);
            uSDKLogger.d("https dns enable url:" + hostname + " so with system lookup result:" + dnsAddresses);
            if (dnsAddresses != null && dnsAddresses.size() > 0) {
                HttpDnsManager.getInstance().cacheAddresses(hostname, dnsAddresses);
                return dnsAddresses;
            } else return null;
        }
    }

    /**
     * Each cached string goes through getAllByName, which only parses IP strings; an empty input
     * list gives null.
     */
    private List<InetAddress> resolveAddresses(List<String> addresses) throws UnknownHostException {
        List<InetAddress> ret = new ArrayList<>();
        for (String addr : addresses) {
            ret.addAll(Arrays.asList(InetAddress.getAllByName(addr)));
        }

        if (ret.size() > 0) return ret;
        else return null;
    }

    private LocalIpInfo getCachedEntry(String key) {
        return HttpDnsManager.getInstance().getCache().get(key);
    }

    private boolean isIpLiteral(String address) {
        if (address.length() < 7 || address.length() > 15) {
            return false;
        } else {
            return address.matches("([1-9]|[1-9]\\d|1\\d{2}|2[0-4]\\d|25[0-5])(\\.(\\d|[1-9]\\d|1\\d{2}|2[0-4]\\d|25[0-5])){3}");
        }
    }
}
