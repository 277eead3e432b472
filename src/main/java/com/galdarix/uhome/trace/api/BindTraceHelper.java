/*
 * Records SoftAP binding traces through the shared TraceManager. The binding opens a
 * server-receive span under the caller's client-send node, and its steps of reading configuration
 * information and sending the network open client-send spans under a parent. Each begin method
 * returns the TraceNode that the matching result method must be given, and each pair passes
 * TraceManager the same span name, so a start and its end line up.
 */
package com.galdarix.uhome.trace.api;

import com.galdarix.uhome.trace.manager.SpanType;
import com.galdarix.uhome.trace.manager.TraceManager;

import java.util.List;

/**
 * Traces of a SoftAP binding: the binding itself and its steps of reading the device's
 * configuration information and sending it the network.
 */
public class BindTraceHelper {
    /**
     * Created eagerly when the class loads; the class keeps no other state, so one instance serves
     * every caller.
     */
    private static final BindTraceHelper INSTANCE = new BindTraceHelper();

    public static BindTraceHelper getInstance() {
        return INSTANCE;
    }

    public TraceNode traceBindStart(TraceNode csNode) {
        return TraceManager.getInstance().beginNode(SpanType.SR, csNode, "softApBind", null);
    }

    /**
     * Starts the binding's trace with its parameters; the password is not recorded.
     */
    public TraceNode traceSoftApBindStart(String ssid, String password, String bssid, boolean security,
                                          boolean timerValidInBackground, List<String> uplusIds, int timeout,
                                          String gatewayDomain, int gatewayPort, String country, String iotDevBssid,
                                          TraceNode csNode) {
        // The key/value pairs follow the span name, and the device id passed is null;
        // traceBindResult supplies the id at the end.
        return TraceManager.getInstance().beginNode(SpanType.SR, csNode, "softApBind", null, "ssid", ssid,
                "bssid", bssid, "security", security, "bgTimer", timerValidInBackground, "typeIds", uplusIds,
                "timeout", timeout, "gwDomain", gatewayDomain, "gwPort", gatewayPort, "country", country,
                "iotBssid", iotDevBssid);
    }

    public void traceBindResult(int code, String devId, int securityVersion, TraceNode node) {
        TraceManager.getInstance().endNode(node, code, "softApBind", devId, "secVer", securityVersion);
    }

    public TraceNode traceGetConfigInfo(TraceNode parent) {
        return TraceManager.getInstance().beginNode(SpanType.CS, parent, "getConfigInfo", null);
    }

    /**
     * securityVersion is a String here but an int in traceBindResult, and scm is a boxed Integer,
     * so it can be null.
     */
    public void traceGetConfigInfoResult(int code, String devId, String securityVersion, Integer scm, TraceNode node) {
        TraceManager.getInstance().endNode(node, code, "getConfigInfo", devId, "secVer", securityVersion, "scm", scm);
    }

    public TraceNode traceSendConfigInfo(String devId, boolean forceMobile, TraceNode parent) {
        return TraceManager.getInstance().beginNode(SpanType.CS, parent, "sendConfigInfo", devId, "penetrate", forceMobile);
    }

    public void traceSendConfigInfoResult(int code, String devId, Integer scm, TraceNode node) {
        TraceManager.getInstance().endNode(node, code, "sendConfigInfo", devId, "scm", scm);
    }
}
