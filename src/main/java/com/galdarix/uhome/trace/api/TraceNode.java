package com.galdarix.uhome.trace.api;

import com.galdarix.uhome.trace.manager.SpanType;

/**
 * One step of a traced operation: the trace it belongs to, its span id and span type, and the
 * client-send / server-receive nodes it answers.
 */
public class TraceNode {
    private final String traceId;
    private final SpanType type;
    private final TraceNode relatedCSNode;
    private final TraceNode relatedSRNode;
    private String spanId;

    public TraceNode(String traceId, SpanType type, TraceNode relatedCSNode, TraceNode relatedSRNode) {
        this.traceId = traceId;
        this.type = type;
        this.relatedCSNode = relatedCSNode;
        this.relatedSRNode = relatedSRNode;
    }

    public String getTraceId() {
        return traceId;
    }

    public SpanType getType() {
        return type;
    }

    public TraceNode getRelatedCSNode() {
        return relatedCSNode;
    }

    public TraceNode getRelatedSRNode() {
        return relatedSRNode;
    }

    public String getSpanId() {
        return spanId;
    }

    public void setSpanId(String spanId) {
        this.spanId = spanId;
    }

    @Override
    public String toString() {
        return "TraceNode{traceId=" + traceId + ", spanId=" + spanId + ", type=" + type + '}';
    }
}
