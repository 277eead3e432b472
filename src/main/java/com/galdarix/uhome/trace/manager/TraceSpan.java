package com.galdarix.uhome.trace.manager;

import com.galdarix.uhome.trace.api.TraceNode;

/**
 * The span a trace node is recorded in; its span id is the node's.
 */
public class TraceSpan {
    private final TraceNode node;

    public TraceSpan(TraceNode node) {
        this.node = node;
    }

    public TraceNode getNode() {
        return node;
    }

    public void setSpanId(String spanId) {
        node.setSpanId(spanId);
    }
}
