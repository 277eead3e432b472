/*
 * Supplies RxJava schedulers by role; the repository subscribes on io and observes on ui.
 */
package com.galdarix.uhome.uplus.resource;

import io.reactivex.Scheduler;

public interface UpResourceScheduler {

    Scheduler io();

    Scheduler daemon();

    Scheduler computation();

    Scheduler ui();
}
