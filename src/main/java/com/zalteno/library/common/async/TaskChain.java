/*
 * Runs a sequence of stages one after another, with each stage receiving the previous stage's
 * output. then() appends a node whose handler falls back to the chain's default. start() locks the
 * chain, builds one runnable per node and dispatches the first node. A node runs on its handler's
 * thread or, with no handler, in an AsyncTask on the shared pool. After the last node the chain
 * resets unless head is set, in which case head is dispatched.
 */
package com.zalteno.library.common.async;

import android.os.Handler;

import com.zalteno.library.common.log.Logger2;

import java.util.LinkedList;

public class TaskChain {
    private LinkedList<Node> nodes;
    private boolean cancelled;
    Object result;
    Node head;
    private boolean locked;
    private Handler handler;

    public TaskChain() {
        this((Handler) null);
    }

    public TaskChain(Handler handler) {
        this.nodes = new LinkedList<>();
        this.handler = handler;
        this.locked = false;
    }

    public <IN, OUT> TaskChain then(TaskChain.Stage<IN, OUT> stage) {
        return this.then((Handler) null, stage);
    }

    public synchronized <IN, OUT> TaskChain then(Handler handler, TaskChain.Stage<IN, OUT> stage) {
        // locked stays true from start() until reset(), so stages cannot be added to a chain while
        // it is running.
        if (this.locked) {
            Logger2.error("enqueue when lock");
            throw new IllegalStateException("enqueue when lock");
        } else {
            Handler targetHandler = handler == null ? this.handler : handler;
            this.nodes.add(new TaskChain.Node(targetHandler, stage));
            return this;
        }
    }

    private synchronized void lock() {
        this.locked = true;
    }

    final synchronized void reset() {
        this.nodes.clear();
        this.head = null;
        this.locked = false;
    }

    public synchronized boolean start() {
        if (this.nodes.size() == 0) {
            Logger2.error("nothing to run!!");
            return false;
        } else {
            // While cancelled is true, each runnable skips its stage but still hands off to the
            // next node, so the chain still reaches reset.
            this.cancelled = false;
            this.lock();

            // Each node feeds the previous node's output to its stage, then hands off to the next node.
            for(int i = this.nodes.size() - 1; i >= 0; --i) {
                final TaskChain.Node iNode = (TaskChain.Node)this.nodes.get(i);
                // The first node has no predecessor and receives null as its input.
                final TaskChain.Node preNode = i > 0?(TaskChain.Node)this.nodes.get(i - 1):null;
                final TaskChain.Node nextNode = i + 1 < this.nodes.size()?(TaskChain.Node)this.nodes.get(i + 1):null;
                Runnable task = new Runnable() {
                    @Override
                    public void run() {
                        if (!TaskChain.this.cancelled) {
                            iNode.output = iNode.stage.apply(preNode == null ? null : preNode.output);
                        }

                        if (nextNode == null) {
                            // After the last node, reset clears the nodes and unlocks the chain so
                            // it can be reused.
                            if (TaskChain.this.head == null) {
                                TaskChain.this.reset();
                            } else {
                                TaskChain.this.head.dispatch();
                            }
                        } else {
                            nextNode.dispatch();
                        }

                    }
                };
                // The action must be set on every node before the first dispatch, because dispatch
                // posts whatever action is stored.
                iNode.action = task;
            }

            ((TaskChain.Node)this.nodes.get(0)).dispatch();
            return true;
        }
    }

    public interface Stage<IN, OUT> {
        OUT apply(IN input);
    }

    class Node<IN, OUT> {
        TaskChain.Stage<IN, OUT> stage;
        OUT output;
        private Handler handler;
        private Runnable action;

        private Node(Handler handler, TaskChain.Stage stage) {
            this.handler = handler;
            this.stage = stage;
        }

        private void dispatch() {
            if (this.handler != null) {
                this.handler.post(this.action);
            } else {
                (new AsyncTask<Void, Void, Void>(-2) {
                    @Override
                    protected Void doInBackground(Void... params) {
                        Node.this.action.run();
                        return null;
                    }
                }).execute(new Void[0]);
            }

        }
    }
}
