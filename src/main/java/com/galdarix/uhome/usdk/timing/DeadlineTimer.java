/*
 * An abstract timer that calls onExpired once a shared epoch-millisecond deadline has passed,
 * checking once per second on a java.util.Timer thread. Unless the deadline is fixed, time spent
 * while the app is in the background or the screen is off is added back onto the deadline, so the
 * countdown effectively pauses.
 */
package com.galdarix.uhome.usdk.timing;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.uhome.usdk.base.service.ForegroundTracker;
import com.galdarix.uhome.usdk.base.service.SystemEventReceiver;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicLong;

/**
 * 通用的 deadline timer
 */
public abstract class DeadlineTimer {

    private static final long TICK_INTERVAL_MS = 1000;

    /**
     * Each instance owns one Timer thread. Once it has been cancelled, java.util.Timer rejects new
     * schedules, so start cannot be called again after stop.
     */
    private Timer timer = new Timer();

    /**
     * The caller owns this value, and the timer writes back to it whenever it extends the
     * deadline.
     */
    private AtomicLong deadline;

    private boolean fixedDeadline;

    /**
     * The deadline as it stood when the current pause began. Each extension is computed from it
     * rather than added on top of the previous extension.
     */
    private long baseDeadline;

    /**
     * Zero means not paused. Otherwise it holds the timestamp at which the pause began.
     */
    private long pauseStart = 0;

    public DeadlineTimer(AtomicLong deadline, boolean fixedDeadline) {
        this.deadline = deadline;
        this.fixedDeadline = fixedDeadline;
    }

    public void start() {
        baseDeadline = this.deadline.get();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {

                long crtStamp = System.currentTimeMillis();
                if (deadline.get() < crtStamp) {
                    // Runs on the Timer thread, not the main thread.
                    onExpired();
                    stop();
                }

                if (fixedDeadline) {
                    return;
                }

                // 条件不满足期间暂停计时，顺延 deadline
                if (pauseStart == 0) {
                    if (!isConnectionReady()) {
                        pauseStart = crtStamp;
                    } else {
                        // While ready, this keeps tracking the shared deadline, so changes made
                        // from outside become the base of the next pause.
                        baseDeadline = deadline.get();
                    }
                } else {
                    // For example, with a base of 10000, a pause that started at 5000 and a
                    // current time of 8000, the deadline becomes 13000. Later ticks recompute it
                    // from the same base.
                    deadline.set(baseDeadline + (crtStamp - pauseStart));
                    uSDKLogger.d("dead line add %d to:%d", crtStamp - pauseStart, deadline.get());
                    if (isConnectionReady()) {
                        pauseStart = 0;
                    }
                }

            }
        };

        // The first check runs immediately, then repeats with a fixed delay of one second between
        // checks.
        timer.schedule(task, 0, TICK_INTERVAL_MS);
    }

    public void stop() {
        timer.cancel();
    }

    public long getRemainingMillis() {
        // Becomes negative once the deadline has passed.
        return deadline.get() - System.currentTimeMillis();
    }

    private boolean isConnectionReady() {

        // Ready only when the app is in the foreground and the screen is on.
        if (!ForegroundTracker.getInstance().isForeground() || !SystemEventReceiver.getInstance().isScreenOn()) {
            return false;
        }

        return true;
    }

    public abstract void onExpired();
}
