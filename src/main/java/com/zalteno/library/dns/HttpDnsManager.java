/*
 * Keeps a process-wide cache that maps each domain to its list of IP strings, and fills it from an
 * HTTP DNS query service. refreshDomain sends the query through a private HttpClient, parses the
 * JSON reply and stores the IPs through cacheIps. cacheAddresses stores addresses obtained
 * elsewhere with a fixed TTL of 300. Entries live in an AutoExpirationMap keyed by domain, whose
 * expiry and warning callbacks only log. The dnsEnabled flag is shared state, exposed through
 * getDnsEnabled for callers to read or change.
 */
package com.zalteno.library.dns;

import okhttp3.Response;
import com.zalteno.library.common.log.Logger2;
import com.galdarix.library.common.util.AutoExpirationMap;
import com.zalteno.library.http.HttpClient;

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

    /**
     * Both fields are public and non-final. queryDomain in HttpClient builds its URL from
     * SECONDARY_HOST, so assigning a new value changes later queries.
     */
    public static String PRIMARY_HOST = "httpdns.wangsucloud.com";
    public static String SECONDARY_HOST = "edge.wshttpdns.com";

    private HttpClient httpClient;
    private AtomicBoolean dnsEnabled;
    private AutoExpirationMap<String, LocalIpInfo> cache;

    /**
     * The holder idiom creates the instance on the first getInstance call, and JVM class
     * initialisation makes that creation thread-safe.
     */
    public static HttpDnsManager getInstance() {
        return Holder.INSTANCE;
    }

    private static class Holder
    {
        private static HttpDnsManager INSTANCE = new HttpDnsManager();
    }

    private HttpDnsManager(){
        // The last argument is false, so no HttpDnsResolver is installed. The query client
        // therefore resolves the service host with OkHttp's default DNS instead of calling back
        // into this manager.
        httpClient = HttpClient.create(5, TimeUnit.SECONDS, false);
        dnsEnabled = new AtomicBoolean(true);
        cache = new AutoExpirationMap<String, LocalIpInfo>(){
            @Override
            public void onExpired(String o, LocalIpInfo localIpInfo) {
                Logger2.debug("HttpDns onTimeout <%s>", o);
            }

            @Override
            public void onWarn(String o, LocalIpInfo localIpInfo) {
                Logger2.debug("HttpDns warnTimeout <%s>", o);
            }
        };
    }


    /**
     * Returns true only when at least one IP was parsed and cached. A null response, a non-2xx
     * reply, an I/O error or malformed JSON leaves ipList empty and gives false, because the
     * finally block decides the result in every case.
     */
    public boolean refreshDomain(String domain_name){
        List<String> ipList = new ArrayList<>();
        int ttl = 0;
        try {
            Response response = httpClient.queryDomain(domain_name);
            if (response != null){
                if (response.isSuccessful()) {
                    Logger2.debug("HttpDns response <%s>",response.toString());
                    String responseBody = response.body().string();
                    Logger2.debug("HttpDns response body <%s>",responseBody);
                    JSONObject resBody = new JSONObject(responseBody);
                    // Expects a body shaped like {"data":{"<domain>":{"ips":[...],"ttl":n}}}. A
                    // missing data or domain object throws JSONException.
                    JSONArray ipArray = resBody.getJSONObject("data").getJSONObject(domain_name).optJSONArray("ips");
                    ttl = resBody.getJSONObject("data").getJSONObject(domain_name).optInt("ttl");
                    // optInt gives 0 when ttl is missing, so a missing or non-positive ttl falls
                    // back to 300. For example, a ttl of 0 becomes 300, which cacheIps then passes
                    // to the map as 300000.
                    if(ttl <= 0) ttl = 300;
                    for(int i=0; i<ipArray.length(); i++){
                        ipList.add(ipArray.optString(i));
                    }
                } else {
                    response.close();
                }
            }
        } catch (IOException e) {
            Logger2.error("HttpDns exception<%s>", e.toString());
            e.printStackTrace();
        }catch (JSONException e) {
            e.printStackTrace();
        }finally {
            if (ipList.size() > 0){
                cacheIps(domain_name, ipList, ttl);
                return true;
            }else return false;
        }
    }

    /**
     * Replaces any existing entry for the domain. The map timeout is ttl times 1000, so a ttl of
     * 60 gives 60000.
     */
    public LocalIpInfo cacheIps(String domain, List<String> ipList, int ttl){
        LocalIpInfo newInfo = new LocalIpInfo();
        newInfo.setIps(ipList);
        newInfo.setTtl(ttl);
        cache.putWithTimeout(domain, newInfo, newInfo.ttl * 1000);
        return newInfo;
    }


    public void cacheAddresses(String domain, List<InetAddress> ipList){
        LocalIpInfo newInfo = new LocalIpInfo();
        List<String> strings = new ArrayList<>();
        for (InetAddress addr:ipList) {
            strings.add(addr.getHostAddress());
        }
        newInfo.setIps(strings);
        newInfo.setTtl(300);
        cache.putWithTimeout(domain, newInfo, newInfo.ttl * 1000);
    }


    /**
     * True only for a non-null info whose IP list is non-null and non-empty.
     */
    public boolean hasIps(LocalIpInfo info){
        if(info == null) return false;
        if(info.getIps() == null) return false;
        if(info.getIps().size() > 0) return true;
        else return false;
    }

    public AutoExpirationMap<String, LocalIpInfo> getCache() { return cache; }

    public AtomicBoolean getDnsEnabled() { return dnsEnabled; }
}
