/*
 * Supplies the RxJava schedulers used for UI, I/O, computation and daemon work.
 */
package com.galdarix.uhome.updevice.common;

import io.reactivex.Scheduler;

public interface UpDeviceScheduler {
    Scheduler ui();
    Scheduler io();
    Scheduler computation();
    Scheduler daemon();
}
