/*
 * Holds a bind request's timeout and trace node, both fixed at construction. Subclasses read the
 * node through getAppCsNode and extend the self-typed builder to collect both values.
 */
package com.galdarix.uhome.usdk.bind;

import com.galdarix.uhome.trace.api.TraceNode;

public abstract class BindInfo {
    /**
     * 超时时间
     */
    private int mTimeout;

    /**
     * trace 节点
     */
    private TraceNode mCsNode;

    protected TraceNode getAppCsNode() {
        return this.mCsNode;
    }

    public int getTimeout() {
        return this.mTimeout;
    }

    public BindInfo(TraceNode csNode, int timeout) {
        this.mCsNode = csNode;
        this.mTimeout = timeout;
    }

    /**
     * Setters return this cast to B, so chained calls keep the subclass builder type; unset values
     * stay at 90 and null.
     */
    public abstract static class BindInfoBuilder<B extends BindInfoBuilder<B>> {

        int mTimeout = 90;

        TraceNode mCsNode = null;

        public B timeout(int timeout) {
            this.mTimeout = timeout;
            return (B) this;
        }

        public B csNode(TraceNode csNode) {
            this.mCsNode = csNode;
            return (B) this;
        }
    }
}
