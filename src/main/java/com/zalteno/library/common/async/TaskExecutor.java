/*
 * Serialises commands through a list that one background thread drains at a time. execute()
 * appends a command and calls drain(). The drain thread repeatedly snapshots the queue, removes
 * each command and dispatches it with a pause between commands, and stops when the snapshot is
 * empty. By default dispatch runs a command in a new AsyncTask on the shared pool; subclasses
 * change dispatch and the delay.
 */
package com.zalteno.library.common.async;

import android.os.SystemClock;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicBoolean;

public class TaskExecutor {
    protected ArrayList<Runnable> queue;
    private AtomicBoolean running = new AtomicBoolean(false);

    public TaskExecutor() {
        this.queue = new ArrayList();
    }

    public void execute(Runnable command) {
        if (command != null) {
            synchronized (this.queue) {
                this.queue.add(command);
            }

            this.drain();
        }
    }

    protected void remove(Runnable command) {
        synchronized (this.queue) {
            this.queue.remove(command);
        }
    }

    // Starts a worker thread that empties the queue, pausing between commands.
    private synchronized void drain() {
        // The compare-and-set means that at most one drain thread is alive.
        if (this.running.compareAndSet(false, true)) {

            (new Thread(new Runnable() {
                @Override
                public void run() {
                    while (true) {
                        ArrayList tasks;
                        synchronized (TaskExecutor.this.queue) {
                            // Copying the list means the lock is not held while dispatching;
                            // commands added in the meantime are picked up on the next pass.
                            tasks = new ArrayList(TaskExecutor.this.queue);
                        }
                        if (tasks.isEmpty()) {
                            // A command added between the empty snapshot and this reset would have
                            // seen running as true in drain(), so the queue is checked again and
                            // the flag reclaimed before another pass.
                            TaskExecutor.this.running.set(false);
                            if (TaskExecutor.this.queue.size() > 0
                                    && TaskExecutor.this.running.compareAndSet(false, true)) {
                                this.run();
                            }
                            return;
                        }

                        Iterator iterator = tasks.iterator();

                        while (iterator.hasNext()) {
                            Runnable command = (Runnable) iterator.next();
                            TaskExecutor.this.remove(command);
                            TaskExecutor.this.dispatch(command);
                            // The sleep follows every command, so with the 10 ms default ten
                            // queued commands take at least 100 ms to hand off.
                            SystemClock.sleep(TaskExecutor.this.getDelayMillis());
                        }
                    }
                }
            })).start();
        }
    }

    protected void dispatch(final Runnable runnable) {
        (new AsyncTask<Void, Void, Void>(-2) {
            @Override
            protected Void doInBackground(Void... params) {
                runnable.run();
                return null;
            }
        }).execute(new Void[0]);
    }

    protected long getDelayMillis() {
        return 10L;
    }
}
