package com.galdarix.uhome.trace.api;

import com.galdarix.uhome.trace.common.TraceConstants;
import com.galdarix.uhome.trace.manager.TraceManager;

import java.util.HashMap;

/**
 * A device-operation (DI) trace: one trace id shared by the nodes recorded for one operation.
 */
public class Trace {
    private final String traceId;

    private Trace(String traceId) {
        this.traceId = traceId;
    }

    /**
     * A new DI trace, or null while DI tracing is off.
     */
    public static Trace createDITrace() {
        return TraceManager.getInstance().getDiEnabled() ? new Trace(TraceConstants.generateTraceId()) : null;
    }

    public String getTraceId() {
        return traceId;
    }

    public void addDITraceNode(DITraceNode node) {
        addDITraceNode(traceId, node);
    }

    /**
     * Records node under the given trace id (a trace the cloud reported, for one).
     */
    public void addDITraceNode(String traceId, DITraceNode node) {
        HashMap<String, String> map = node.toMap();
        map.put("uTraceId", traceId);
        TraceManager.getInstance().addDiNode(map);
    }
}
