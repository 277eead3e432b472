/*
 * Records the SoftAP requests to a device as client-send spans under a parent node via
 * TraceManager. Each start returns the node its end call must receive, with the same span name on
 * both sides.
 */
package com.galdarix.uhome.trace.api;

import com.galdarix.uhome.trace.manager.SpanType;
import com.galdarix.uhome.trace.manager.TraceManager;

/**
 * Traces of the SoftAP requests to a device: sending the configuration, reading its
 * configuration information.
 */
public class ConfigTrace {
    private static final ConfigTrace INSTANCE = new ConfigTrace();

    public static ConfigTrace getInstance() {
        return INSTANCE;
    }

    public TraceNode startSoftApConfig(String devId, boolean forceMobile, TraceNode parent) {
        // forceMobile is recorded under the key penetrate.
        return TraceManager.getInstance().beginNode(SpanType.CS, parent, "softApConfig", devId, "penetrate", forceMobile);
    }

    public void endSoftApConfig(int code, String devId, Integer scm, TraceNode node) {
        TraceManager.getInstance().endNode(node, code, "softApConfig", devId, "scm", scm);
    }

    public TraceNode startGetSoftApConfigInfo(TraceNode parent) {
        // Opens with no device id; endGetSoftApConfigInfo adds it, along with the security version
        // and scm, when the span is closed.
        return TraceManager.getInstance().beginNode(SpanType.CS, parent, "getSoftApConfigInfo", null);
    }

    public void endGetSoftApConfigInfo(int code, String devId, String securityVersion, Integer scm, TraceNode node) {
        TraceManager.getInstance().endNode(node, code, "getSoftApConfigInfo", devId, "secVer", securityVersion, "scm", scm);
    }
}
