/*
 * Runs submitted tasks one at a time, in submission order, on a single lazily created worker
 * thread. It refuses new work once more than queueLimit tasks are already waiting. The executor is
 * built on the first execute, and shutdown or shutdownNow drops it so the next execute builds a
 * new one. The idle worker thread exits after keepAliveSeconds.
 */
package com.galdarix.library.common.task;

import com.galdarix.library.common.logger.uSDKLogger;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class LinearTaskExecutor {
    private static final int CORE_POOL_SIZE = 1;
    private static final int MAX_POOL_SIZE = 1;
    private static final int DEFAULT_KEEP_ALIVE_SECONDS = 60;

    private static final int DEFAULT_QUEUE_SIZE = 128;
    private ThreadPoolExecutor executor;
    /**
     * The waiting-task count that execute checks before submitting. It sets the queue capacity
     * plus two.
     */
    private int queueLimit;
    private int keepAliveSeconds;

    /**
     * Numbers threads from 1 across every executor this instance builds, so a rebuilt executor
     * continues the count.
     */
    private ThreadFactory threadFactory = new ThreadFactory() {
        private final AtomicInteger threadNumber = new AtomicInteger(1);

        public Thread newThread(Runnable r) {
            return new Thread(r, "LinearTask #" + threadNumber.getAndIncrement());
        }
    };

    public LinearTaskExecutor(int keepAliveSeconds, int queueLimit) {
        this.keepAliveSeconds = keepAliveSeconds;
        this.queueLimit = queueLimit;
    }

    public LinearTaskExecutor() {
        this(DEFAULT_KEEP_ALIVE_SECONDS, DEFAULT_QUEUE_SIZE);
    }

    private synchronized ThreadPoolExecutor createExecutor() {
        if (executor != null) return executor;
        // With the default limit of 128, the capacity is 130. execute throws once 129 tasks are
        // waiting, so the extra slots leave room when concurrent callers pass the check together.
        executor = new ThreadPoolExecutor(CORE_POOL_SIZE, MAX_POOL_SIZE, keepAliveSeconds, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(queueLimit + 2), threadFactory);
        executor.allowCoreThreadTimeOut(true);
        return executor;
    }

    public void execute(Runnable task) throws IllegalStateException {
        ThreadPoolExecutor executor = createExecutor();

        // The size counts only waiting tasks, not the one currently running.
        if (executor.getQueue().size() > queueLimit) {
            throw new IllegalStateException("Queue full");
        }
        // Because submit is used, an exception thrown by the task is kept in the discarded Future
        // and does not reach the thread.
        executor.submit(task);
    }

    public void shutdown() {
        if (executor == null) return;

        uSDKLogger.d("LinearTask shutdown");

        // The running task and the already queued tasks still finish. Only new submissions to this
        // executor are refused.
        executor.shutdown();
        executor = null;
    }

    public void shutdownNow() {
        if (executor == null) return;

        uSDKLogger.d("LinearTask shutdownNow");

        // Interrupts the running task and drops the queued tasks.
        executor.shutdownNow();
        executor = null;
    }

}
