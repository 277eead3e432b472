/*
 * Supplies the RxJava schedulers used by the resource module: computation and io map to RxJava's
 * shared pools, ui to the Android main thread, and daemon to an injected executor, which the
 * no-argument constructor makes a fixed pool of five threads.
 */
package com.galdarix.uhome.uplus.resource;

import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * uplus默认线程调度器
 */

public class UpAndroidScheduler implements UpResourceScheduler {

    private final Executor executor;

    public UpAndroidScheduler() {
        this(Executors.newFixedThreadPool(5));
    }

    public UpAndroidScheduler(Executor executor) {
        this.executor = executor;
    }

    @Override
    public Scheduler computation() {
        return Schedulers.computation();
    }

    @Override
    public Scheduler io() {
        return Schedulers.io();
    }

    @Override
    public Scheduler ui() {
        return AndroidSchedulers.mainThread();
    }

    @Override
    public Scheduler daemon() {
        // Schedulers.from builds a new Scheduler on each call, but all of them run on the same
        // executor threads.
        return Schedulers.from(executor);
    }
}
