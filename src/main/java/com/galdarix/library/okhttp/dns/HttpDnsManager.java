/*
 * Keeps a process-wide cache from host names to IP lists, each expiring after its ttl, filled
 * either from an HTTP DNS query or from system DNS answers passed in by HttpDnsResolver. The query
 * uses a NetworkManager built with DNS disabled, so resolving the DNS service's own host uses
 * system DNS instead of calling back into HttpDnsResolver. The resolver reads the enabled flag to
 * choose between the query path and plain system DNS, and changing the flag empties the cache.
 */
package com.galdarix.library.okhttp.dns;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.util.AutoExpirationMap;
import okhttp3.Response;
import com.galdarix.library.okhttp.api.NetworkManager;

import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpDnsManager {
    public static String wangsuHost = "httpdns.wangsucloud.com";
    public static String edgeHost = "edge.wshttpdns.com";
    private NetworkManager client;
    private AtomicBoolean enabled;
    private AutoExpirationMap<String, LocalIpInfo> cache;

    public static HttpDnsManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public void setEnabled(boolean enabled) {
        // Setting the same value does nothing, so the cache survives repeated calls; a real change
        // drops entries gathered under the previous mode.
        if (this.enabled.get() == enabled) return;
        cache.clear();
        this.enabled.set(enabled);
    }

    private HttpDnsManager() {
        client = NetworkManager.getNewClient(5, TimeUnit.SECONDS, false);
        enabled = new AtomicBoolean(true);
        // The expiry and warning hooks only log the host.
        cache = new AutoExpirationMap<String, LocalIpInfo>() {
            @Override
            public void onExpired(String key, LocalIpInfo value) {
                uSDKLogger.d("HttpDns onTimeout <%s>", key);
            }

            @Override
            public void onWarn(String key, LocalIpInfo value) {
                uSDKLogger.d("HttpDns warnTimeout <%s>", key);
            }
        };
    }

    /**
     * Blocks on the HTTP DNS query and returns true only when at least one IP was parsed and
     * cached.
     */
    public boolean fetchAndCache(String host) {
        List<String> ips = new ArrayList<>();
        int ttl = 0;
        Response response = null;
        try {
            response = client.getIpByHost(host);
            if (response == null) return false;
            if (response.isSuccessful()) {
                uSDKLogger.d("HttpDns response <%s>", response.toString());
                String resBody = response.body().string();
                uSDKLogger.d("HttpDns response body <%s>", resBody);
                JSONObject j = new JSONObject(resBody);
                JSONArray ipList = j.getJSONObject("data").getJSONObject(host).optJSONArray("ips");
                ttl = j.getJSONObject("data").getJSONObject(host).optInt("ttl");
                // A missing or non-positive ttl falls back to 300.
                if (ttl <= 0) ttl = 300;
                for (int i = 0; i < ipList.length(); i++) {
                    ips.add(ipList.optString(i));
                }
            }
            response.close();
        } catch (IOException e) {
            uSDKLogger.e("HttpDns exception<%s>", e.toString());
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            if (ips.size() > 0) {
                cacheIps(host, ips, ttl);
                return true;
            } else return false;
        }
    }

    public LocalIpInfo cacheIps(String host, List<String> ips, int ttl) {
        LocalIpInfo entry = new LocalIpInfo();
        entry.setIpList(ips);
        entry.setTtl(ttl);
        // The timeout passed is ttl times 1000, so a ttl of 300 becomes 300000.
        cache.putWithTimeout(host, entry, entry.getTtl() * 1000);
        return entry;
    }

    /**
     * System DNS answers carry no ttl, so they are cached with a fixed ttl of 300.
     */
    public void cacheAddresses(String host, List<InetAddress> addresses) {
        LocalIpInfo entry = new LocalIpInfo();
        List<String> ipList = new ArrayList<>();
        for (InetAddress addr : addresses) {
            ipList.add(addr.getHostAddress());
        }
        entry.setIpList(ipList);
        entry.setTtl(300);
        cache.putWithTimeout(host, entry, entry.getTtl() * 1000);
    }

    /**
     * True only for a non-null entry whose IP list is non-null and non-empty.
     */
    public boolean hasIps(LocalIpInfo ipInfo) {
        if (ipInfo != null) {
            List<String> ips = ipInfo.getIpList();
            if (ips != null && ips.size() > 0) {
                return true;
            }
        }
        return false;
    }

    public AutoExpirationMap<String, LocalIpInfo> getCache() {
        return cache;
    }

    /**
     * Returns the shared flag itself, so the resolver sees a change made by setEnabled on its next
     * lookup.
     */
    public AtomicBoolean getEnabled() {
        return enabled;
    }

    /**
     * The instance is created when this holder class is first loaded, which happens on the first
     * getInstance call.
     */
    private static class SingletonHolder {
        private static HttpDnsManager INSTANCE = new HttpDnsManager();
    }
}
