/*
 * Repeats an asynchronous attempt until it succeeds or a deadline passes, then hands the final
 * result to doDeliver on the main thread. start runs the first doRetry on a background task at
 * once. The subclass reports each attempt through onResult, which either schedules another doRetry
 * or dispatches the result. The running flag lets only one start through and drops results that
 * arrive after dispatch.
 */
package com.galdarix.uhome.usdk.base.util;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.task.BackgroundTask;
import com.galdarix.library.common.task.MainThreadExecutor;
import com.galdarix.uhome.usdk.base.api.CallbackResult;
import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.api.uSDKError;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 定时器
 */
public abstract class RetryTask<T> {

    private ScheduledFuture timer;

    private AtomicBoolean running;

    private long deadline;

    private long interval;

    private static final long MIN_DELAY_MS = 500;

    public abstract void doRetry(long timeLeft);

    public abstract void doDeliver(CallbackResult<T> result);

    public RetryTask(long retryPeriod, long interval) {
        // The deadline is stored as an absolute wall-clock time, so the period starts counting at
        // construction, not at start.
        this.deadline = retryPeriod + System.currentTimeMillis();
        this.interval = interval;
        this.running = new AtomicBoolean(false);
    }

    public void start() {
        if (!this.running.compareAndSet(false, true)) {
            uSDKLogger.d("duplicate start RetryDo task!!");
            return;
        }
        schedule(deadline - System.currentTimeMillis(), 0);
    }


    public void onResult(CallbackResult<T> result) {
        if (!this.running.get()) {
            return;
        }
        // A non-zero code is a failure, and both result and its error must be non-null. With 10000
        // ms left and an interval of 3000, the next attempt waits 3000 ms and gets 7000. With 2000
        // left it waits 500 and gets 1500. With under 500 left, the failure is delivered.
        if (result.getError().getCode() != 0) {
            long currentTime = System.currentTimeMillis();
            long leftPeriod = deadline - currentTime;
            if (leftPeriod < MIN_DELAY_MS) {
                dispatch(result);
            } else {
                long delay = (leftPeriod >= interval ? interval : MIN_DELAY_MS);
                schedule(leftPeriod, delay);
            }
        } else {
            dispatch(result);
        }
    }

    public boolean isRunning() {
        return this.running.get();
    }

    private void dispatch(CallbackResult<T> result) {
        // Clearing the flag first turns any later onResult into a no-op, so a late result cannot
        // trigger another attempt or delivery.
        this.running.set(false);
        MainThreadExecutor.getInstance().runOnMainThread(() -> deliver(result));
    }

    private void deliver(CallbackResult<T> result) {
        doDeliver(result);
    }

    private void schedule(long timeLeft, long delay) {
        timer = BackgroundTask.schedule(() -> retryLater(timeLeft, delay), delay, TimeUnit.MILLISECONDS);
    }

    private void retryLater(long timeLeft, long delay) {
        doRetry(timeLeft - delay);
    }

    public void cancel() {
        if (timer != null && !timer.isDone()) {
            timer.cancel(true);
        }
    }

    /**
     * 获取时间阈值
     */

    public static long getTimeBudget() {
        // The budget is sized so that adding the current time in the constructor lands about a
        // minute below Long.MAX_VALUE instead of overflowing to a negative deadline.
        return Long.MAX_VALUE - System.currentTimeMillis() - 1000 * 60;
    }

    public static abstract class Completion<T> extends RetryTask<T> {

        public Completion(long retryPeriod, long interval) {
            super(retryPeriod, interval);
        }

        public void onTimeout() {
            onResult(new CallbackResult<T>(new uSDKError(-9527)));
        }

        public void succeed() {
            onResult(new CallbackResult<T>(ErrorConst.RET_USDK_OK.toError()));
        }
    }
}
