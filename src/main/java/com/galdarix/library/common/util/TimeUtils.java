/*
 * Static timing helpers: one-shot delayed tasks on a shared scheduler, an interrupt-aware sleep,
 * and the current time as text.
 */
package com.galdarix.library.common.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class TimeUtils {
    /**
     * A single daemon thread runs every scheduled task in turn, so a slow task delays the others,
     * and the thread never keeps the process alive.
     */
    private static final ScheduledExecutorService SCHEDULER = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r, "TimeUtils-schedule");
        thread.setDaemon(true);
        return thread;
    });

    public static ScheduledTask schedule(long delay, TimeUnit unit, Runnable task) {
        return new ScheduledTask(SCHEDULER.schedule(task, delay, unit));
    }

    /**
     * Sleeps the calling thread; returns 0, or -1 when interrupted.
     */
    public static int sleep(int ms) {
        try {
            Thread.sleep(ms);
            return 0;
        } catch (InterruptedException e) {
            // Restores the interrupt flag that catching the exception cleared, so callers up the
            // stack still see it.
            Thread.currentThread().interrupt();
            return -1;
        }
    }

    public static String getCurrentDateTime() {
        // A new formatter is created per call because SimpleDateFormat instances must not be
        // shared across threads. The output uses the default time zone.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(new Date());
    }
}
