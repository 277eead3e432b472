/*
 * Records bind-information reads through TraceManager: the read is a server-receive span under the
 * caller's node, and each retry is a client-send span under a parent. Begin methods return the
 * node that their finish counterparts take, and both use the same span name.
 */
package com.galdarix.uhome.trace.api;

import com.galdarix.uhome.trace.manager.SpanType;
import com.galdarix.uhome.trace.manager.TraceManager;

/**
 * Traces of reading a device's bind information, and of each retry of it.
 */
public class TraceRecorder {
    private static final TraceRecorder INSTANCE = new TraceRecorder();

    public static TraceRecorder getInstance() {
        return INSTANCE;
    }

    public TraceNode createBindInfoNode(String devId, int securityVersion, String requestedId, int timeout, TraceNode parent) {
        // The requested id and timeout are recorded only at the start; the finish call repeats
        // just the security version.
        return TraceManager.getInstance().beginNode(SpanType.SR, parent, "getDeviceBindInfo", devId,
                "secVer", securityVersion, "reqId", requestedId, "timeout", timeout);
    }

    public void finishBindInfoNode(int code, String devId, int securityVersion, String bindInfo, TraceNode node) {
        TraceManager.getInstance().endNode(node, code, "getDeviceBindInfo", devId, "secVer", securityVersion);
    }

    public TraceNode createRetryNode(String devId, int securityVersion, TraceNode parent) {
        return TraceManager.getInstance().beginNode(SpanType.CS, parent, "retryGetBindInfo", devId, "secVer", securityVersion);
    }

    public void finishRetryNode(int code, String devId, int securityVersion, TraceNode node) {
        TraceManager.getInstance().endNode(node, code, "retryGetBindInfo", devId, "secVer", securityVersion);
    }
}
