package com.galdarix.uhome.trace.manager;

/**
 * The trace of one business operation, kept by TraceManager under the business id.
 */
public class TraceContext {
    private final String traceId;

    public TraceContext(String traceId) {
        this.traceId = traceId;
    }

    public String getTraceId() {
        return traceId;
    }
}
