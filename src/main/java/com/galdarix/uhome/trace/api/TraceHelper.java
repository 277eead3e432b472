package com.galdarix.uhome.trace.api;

import com.galdarix.uhome.trace.manager.SpanType;
import com.galdarix.uhome.trace.manager.TraceManager;
import com.galdarix.uhome.trace.manager.TraceSource;
import com.galdarix.uhome.usdk.base.api.ErrorCallback;
import com.galdarix.uhome.usdk.base.api.SessionState;
import com.galdarix.uhome.usdk.base.delegate.Delegate;

/**
 * Traces of connection requests (a device's connect and disconnect, the cloud's) and of a
 * device's bind information.
 */
public class TraceHelper {
    private static final TraceHelper INSTANCE = new TraceHelper();

    public static TraceHelper getInstance() {
        return INSTANCE;
    }

    /**
     * Records an "op" node for a device's request when its callback is a delegate, that is when
     * the request is one to trace.
     */
    public static void request(String operation, String devId, ErrorCallback callback) {
        if (callback == null || !callback.getClass().isAnnotationPresent(Delegate.class)) {
            return;
        }
        Trace trace = Trace.createDITrace();
        if (trace == null) {
            return;
        }
        DITraceNode node = new DITraceNode("op", operation, devId, "", SessionState.getInstance().getAccessToken());
        node.add("sys", TraceSource.USDK.name());
        node.add("ts", String.valueOf(System.currentTimeMillis()));
        trace.addDITraceNode(node);
    }

    /**
     * As request, for an operation of no single device.
     */
    public static void record(String operation, ErrorCallback callback) {
        request(operation, null, callback);
    }

    public TraceNode startTrace(String devId, int securityVersion, TraceNode parent) {
        return TraceManager.getInstance().beginNode(SpanType.CS, parent, "getBindInfo", devId, "secVer", securityVersion);
    }

    public void endTrace(int code, String devId, int securityVersion, TraceNode node) {
        TraceManager.getInstance().endNode(node, code, "getBindInfo", devId, "secVer", securityVersion);
    }
}
