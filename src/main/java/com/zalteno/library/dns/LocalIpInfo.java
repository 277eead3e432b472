/*
 * Holds one domain's IP strings and TTL for the HttpDnsManager cache. HttpDnsManager reads the
 * package-private ttl field directly.
 */
package com.zalteno.library.dns;

import java.util.List;

public class LocalIpInfo {
    List<String> ips;
    int ttl;

    public List<String> getIps() {
        return ips;
    }

    public void setIps(List<String> ips) {
        this.ips = ips;
    }

    public void setTtl(int ttl) {
        this.ttl = ttl;
    }

    @Override
    public String toString() {
        return "LocalIpInfo{" +
                "ipList=" + ips +
                ", ttl=" + ttl +
                '}';
    }
}
