/*
 * Lazily creates one single-thread scheduled executor and routes every submit, execute and
 * schedule call to it, so all work from one instance runs in turn on one thread. Each method is
 * synchronized and recreates the executor when it is null, so the first call after shutdown starts
 * a fresh thread. shutdown interrupts running work and drops the queued tasks.
 */
package com.galdarix.library.common.task;

import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class BackgroundScheduler {

    private ScheduledExecutorService scheduler;

    public synchronized <T> Future<T> submitCallable(Callable<T> task) {

        if (scheduler == null) {
            scheduler = Executors.newSingleThreadScheduledExecutor();
        }

        return scheduler.submit(task);
    }

    public synchronized void execute(Runnable task) {

        if (scheduler == null) {
            scheduler = Executors.newSingleThreadScheduledExecutor();
        }

        // Because submit is used rather than execute, an exception thrown by the task is captured
        // in the discarded Future and does not reach the thread.
        scheduler.submit(task);
    }

    public synchronized ScheduledFuture<?> scheduleRepeating(Runnable task, long initialDelay, long delay, TimeUnit unit) {

        if (scheduler == null) {
            scheduler = Executors.newSingleThreadScheduledExecutor();
        }

        // The delay is measured from the end of one run to the start of the next. With a single
        // thread, a long run also delays every other task on this instance.
        return scheduler.scheduleWithFixedDelay(task, initialDelay, delay, unit);
    }

    public synchronized ScheduledFuture<?> scheduleDelayed(Runnable task) {

        if (scheduler == null) {
            scheduler = Executors.newSingleThreadScheduledExecutor();
        }

        // The delay is fixed at 10 ms, and the caller cannot change it.
        return scheduler.schedule(task, 10, TimeUnit.MILLISECONDS);
    }

    public synchronized <T> ScheduledFuture<T> scheduleCallable(Callable<T> task, long delay, TimeUnit unit) {

        if (scheduler == null) {
            scheduler = Executors.newSingleThreadScheduledExecutor();
        }

        return scheduler.schedule(task, delay, unit);
    }

    public synchronized void shutdown() {
        if (scheduler != null) {
            // The list of queued tasks returned by shutdownNow is discarded, so those tasks never
            // run.
            scheduler.shutdownNow();
            scheduler = null;
        }
    }
}
