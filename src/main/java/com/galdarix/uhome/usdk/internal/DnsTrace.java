/*
 * When enabled, resolves every host name in the hostname string-array resource and passes the
 * host-to-IP map to TraceManager as one DNS trace node. A single lazily created instance holds the
 * on/off flag, which starts true.
 */
package com.galdarix.uhome.usdk.internal;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.util.NetworkUtils;
import com.galdarix.uhome.trace.manager.TraceManager;
import com.galdarix.uhome.usdk.api.R;
import com.galdarix.uhome.usdk.base.service.SdkConfig;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class DnsTrace {
    private static class DnsTraceHolder {
        private static DnsTrace instance = new DnsTrace();
    }

    public static DnsTrace getInstance() {
        return DnsTraceHolder.instance;
    }

    private DnsTrace() {
    }

    /**
     * AtomicBoolean lets setEnabled and traceDns run on different threads and still see the latest
     * value.
     */
    private AtomicBoolean enabled = new AtomicBoolean(true);

    public void setEnabled(boolean bool) {
        this.enabled.set(bool);
    }

    public void traceDns() {
        uSDKLogger.d("DNSTrace enable = %s", enabled);

        if (!enabled.get()) {
            return;
        }

        uSDKLogger.d("parseDNS-->");
        String[] dnsList = SdkConfig.getInstance().getContext().
                getResources().getStringArray(R.array.hostname);
        HashMap<String, String> mapDns = new HashMap<>();

        // Hosts are resolved one after another. A host listed twice keeps only its last result in
        // the map.
        for (String host : dnsList) {
            String ip = NetworkUtils.resolveIpByName(host);
            mapDns.put(host, ip);
        }

        // 上报dns
        TraceManager.getInstance().addDnsNode(mapDns);
    }
}
