/*
 * Blocks a non-main caller while a background task runs a given runnable and then polls a shared
 * result until setResult supplies a value or a stop condition holds. It returns that value, or the
 * default when none arrived. runUntil is synchronized, so each instance handles one wait at a
 * time. setResult takes effect only while a run is active, because runnable is non-null only
 * inside runUntil. runWithTimeout wraps a wall-clock deadline as the stop condition.
 */
package com.galdarix.library.common.task;

import android.os.Looper;
import android.os.Process;

import com.galdarix.library.common.logger.uSDKLogger;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

public class LinearActuator<R> {

    /**
     * The polling sleep starts at MIN_SLEEP_MS and never exceeds MAX_SLEEP_MS.
     */
    private static final long MIN_SLEEP_MS = 50;
    private static final long MAX_SLEEP_MS = 500;

    /**
     * Non-null only during runUntil, which marks the window in which results are accepted.
     */
    private Runnable runnable;

    public interface StopCondition {
        boolean isStopped();
    }

    public void setResult(R r) {
        if (runnable == null) return;

        // Setting null cannot end the wait, because null means no result yet.
        result.set(r);
    }

    public R getResult() {
        return result.get();
    }

    public R runWithTimeout(Runnable task, R defaultResult, final long timeout) {
        return runUntil(task, defaultResult, new StopCondition() {
            // The deadline is fixed when the condition is built, before runUntil takes its lock,
            // so time spent waiting for the lock uses up the timeout.
            long endTs = System.currentTimeMillis() + timeout;

            @Override
            public boolean isStopped() {
                // The comparison is strict, so a timeout of 0 stops once the clock moves past the
                // start millisecond.
                return System.currentTimeMillis() > endTs;
            }
        });
    }

    public synchronized R runUntil(final Runnable task, R defaultResult, final StopCondition cond) {

        // The main thread is rejected because latch.await would block it.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            throw new IllegalThreadStateException("call run LinearActuator on main thread!!");
        }

        // A null task returns null, not the default.
        if (task == null) return null;

        // When the condition already holds, the default is returned without running the task.
        if (cond.isStopped()) return defaultResult;

        this.runnable = task;

        final CountDownLatch latch = new CountDownLatch(1);

        BackgroundTask<Void, Void, Void> theTask = new BackgroundTask<Void, Void, Void>(Process.THREAD_PRIORITY_FOREGROUND) {
            @Override
            protected Void doInBackground(Void... params) {
                // Cleared on the pool thread before the task runs, so only values set after this
                // point end the loop.
                result.set(null);
                task.run();
                int count = 0;
                long time = 0;
                while (null == result.get() && !cond.isStopped()) {
                    count++;
                    if ((count % 16) == 0)
                        uSDKLogger.d("LinearActuator loop %d ...", count);
                    // sleep grows by one millisecond per loop, capped
                    time = (count - 1) + MIN_SLEEP_MS;
                    if (time > MAX_SLEEP_MS)
                        time = MAX_SLEEP_MS;
                    try {
                        Thread.sleep(time);
                    } catch (InterruptedException ignored) {
                        uSDKLogger.e("get excp %s !", ignored);
                        Thread.currentThread().interrupt();
                        // An interrupt ends polling early, and the caller then falls back to the
                        // default if no result arrived.
                        break;
                    }
                }
                uSDKLogger.d("LinearActuator out");
                // Releases the waiting caller only after the loop exits.
                latch.countDown();
                return null;
            }
        };
        theTask.execute();

        try {
            latch.await();
        } catch (InterruptedException ignored) {
            uSDKLogger.e("get excp %s !", ignored);
            Thread.currentThread().interrupt();
        }

        theTask.cancel(true);

        // Cleared so that setResult calls arriving after the wait are ignored.
        this.runnable = null;

        // The default is stored in result, so getResult also returns it after the run.
        if (result.get() == null) {
            result.set(defaultResult);
        }

        return result.get();
    }


    /**
     * Shared between setResult on any thread and the polling loop on the pool thread.
     */
    private AtomicReference<R> result = new AtomicReference<>();
}
