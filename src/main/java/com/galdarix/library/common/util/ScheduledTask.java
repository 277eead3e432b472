package com.galdarix.library.common.util;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Handle of a task scheduled through TimeUtils.schedule: running until it has run or is cancelled.
 */
public class ScheduledTask {
    private final ScheduledFuture<?> future;

    ScheduledTask(ScheduledFuture<?> future) {
        this.future = future;
    }

    public boolean isRunning() {
        return !future.isDone();
    }

    public void cancel() {
        future.cancel(false);
    }

    /**
     * Time left before the task runs, never below 0.
     */
    public long getDelay(TimeUnit unit) {
        return Math.max(0, future.getDelay(unit));
    }

    public long getDelaySeconds() {
        return getDelay(TimeUnit.SECONDS);
    }
}
