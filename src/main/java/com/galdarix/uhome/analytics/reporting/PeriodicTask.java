/*
 * Repeats execute on a Handler every periodMillis. start posts the first run immediately, and each
 * run posts itself again whatever execute returns. Stopping therefore needs removeCallbacks on the
 * same handler, as AnalyticsFacade does.
 */
package com.galdarix.uhome.analytics.reporting;

import android.os.Handler;

import com.zalteno.library.common.log.Logger2;

public abstract class PeriodicTask implements Runnable {

    private Handler handler;
    private long periodMillis;

    public PeriodicTask(Handler scheduler, long period) {
        this.handler = scheduler;
        this.periodMillis = period;
    }

    @Override
    public void run() {
        // false is only logged; the schedule continues.
        if (!execute()) {
            Logger2.warning("negative regular do!!");
        }
        // The repost comes after execute, so an exception thrown by execute ends the chain.
        handler.postDelayed(this, periodMillis);
    }

    /**
     * periodically do
     *
     * @return done or not
     */
    public abstract boolean execute();

    public void start() {
        // With a null handler, start does nothing.
        if (handler == null)
            return;
        handler.post(this);
    }
}
