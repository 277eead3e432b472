/*
 * Mutable cache entry pairing a host's IP strings with a ttl, which HttpDnsManager multiplies by
 * 1000 to set the entry's expiry timeout.
 */
package com.galdarix.library.okhttp.dns;

import java.util.List;

public class LocalIpInfo {
    /**
     * Package-private fields, reached from outside the package only through the accessors.
     */
    List<String> ipList;
    int ttl;

    public List<String> getIpList() {
        return ipList;
    }

    public void setIpList(List<String> ipList) {
        this.ipList = ipList;
    }

    public int getTtl() {
        return ttl;
    }

    public void setTtl(int ttl) {
        this.ttl = ttl;
    }

    @Override
    public String toString() {
        return "LocalIpInfo{" +
                "ipList=" + ipList +
                ", ttl=" + ttl +
                '}';
    }
}
