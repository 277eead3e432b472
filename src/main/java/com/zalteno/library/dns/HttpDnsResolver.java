/*
 * Resolves host names for OkHttp by trying cached IP lists from HttpDnsManager first, then its
 * HTTP DNS query, then the system resolver. IP literals skip all three sources. When the manager's
 * dnsEnabled flag is false, the HTTP DNS query is skipped, but the cache is still checked first.
 * Successful system lookups are written back through cacheAddresses, so later lookups of the same
 * host hit the cache until the entry expires.
 */
package com.zalteno.library.dns;

import android.text.TextUtils;

import okhttp3.Dns;
import com.zalteno.library.common.log.Logger2;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class HttpDnsResolver implements Dns {

    private static final Dns systemDns = Dns.SYSTEM;

    /**
     * Returns null for a null or empty hostname, and also when every source fails, instead of
     * throwing UnknownHostException. Any throwable, including checked ones from the system
     * resolver, is rethrown unchanged through sneakyThrow.
     */
    @Override
    public List<InetAddress> lookup(String hostname) {
        try {
            Logger2.debug("https dns lookup url:"+hostname);
            List<InetAddress> resultList = new ArrayList<>();
            if(TextUtils.isEmpty(hostname)){
                return null;
            }
            if(isIpAddress(hostname)){
                resultList.addAll(Arrays.asList(InetAddress.getAllByName(hostname)));
                return resultList;
            }else {
                if(!HttpDnsManager.getInstance().getDnsEnabled().get()){
                    LocalIpInfo localIpInfo = getCacheEntry(hostname);
                    if(HttpDnsManager.getInstance().hasIps(localIpInfo)){
                        resultList = resolveCachedIps(localIpInfo.getIps());
                        Logger2.debug("https dns from cache return:"+resultList);
                        return resultList;
                    }

                    resultList = systemDns.lookup(hostname);
                    Logger2.debug("https dns disable url:"+hostname + " so with system lookup result:"+resultList);
                    if(resultList != null && resultList.size()>0){
                        HttpDnsManager.getInstance().cacheAddresses(hostname,resultList);
                        return resultList;
                    }else {
                        return null;
                    }
                }
                LocalIpInfo localIpInfo = getCacheEntry(hostname);
                if(HttpDnsManager.getInstance().hasIps(localIpInfo)){
                    resultList = resolveCachedIps(localIpInfo.getIps());
                    Logger2.debug("https dns from cache return:"+resultList);
                    return resultList;
                }

                // refreshDomain writes its result into the cache on success, so the entry is read
                // back from the cache rather than passed back directly.
                if(HttpDnsManager.getInstance().refreshDomain(hostname)){
                    localIpInfo = getCacheEntry(hostname);
                    if(HttpDnsManager.getInstance().hasIps(localIpInfo)){
                        resultList = resolveCachedIps(localIpInfo.getIps());
                        Logger2.debug("https dns direct return:"+resultList);
                        return resultList;
                    }
                }

                Logger2.debug("https dns fail! so with system dns lookup");
                resultList = systemDns.lookup(hostname);
                if(resultList != null && resultList.size()>0){
                    HttpDnsManager.getInstance().cacheAddresses(hostname,resultList);
                    return resultList;
                }else {
                    return null;
                }
            }
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    /**
     * Each cached string should be an IP literal, because getAllByName on a host name would run a
     * blocking system lookup. Returns null, not an empty list, when nothing resolves.
     */
    private List<InetAddress> resolveCachedIps(List<String> ipList) {
        try {
            List<InetAddress> result = new ArrayList<>();
            for (String ip : ipList) {
                result.addAll(Arrays.asList(InetAddress.getAllByName(ip)));
            }
            if (result.size() > 0) {
                return result;
            }
            return null;
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    private LocalIpInfo getCacheEntry(String hostName) {
        return HttpDnsManager.getInstance().getCache().get(hostName);
    }


    private boolean isIpAddress(String host) {
        if(host.length() < 7 || host.length() > 15)
            return false;

        String regex = "([1-9]|[1-9]\\d|1\\d{2}|2[0-4]\\d|25[0-5])" +
                "(\\.(\\d|[1-9]\\d|1\\d{2}|2[0-4]\\d|25[0-5])){3}";
        return host.matches(regex);
    }

    // rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        throw (T) throwable;
    }
}
