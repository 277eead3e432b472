/*
 * Applies the chain's head stage to the chain's stored result, or else to the node's output,
 * stores that as the head's output, and then resets the chain.
 */
package com.zalteno.library.common.async;

class ChainRunnable implements Runnable {
    TaskChain chain;
    TaskChain.Node node;

    ChainRunnable() {
    }

    @Override
    public void run() {
        Object param = this.chain.result;
        if (param == null) {
            param = this.node == null ? null : this.node.output;
        }

        this.chain.head.output = this.chain.head.stage.apply(param);
        this.chain.reset();
    }
}
