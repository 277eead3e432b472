/*
 * Maps the four scheduler roles onto RxJava. Computation and io use the standard RxJava pools, ui
 * posts to the Android main thread, and daemon runs on one executor held for the object's
 * lifetime.
 */
package com.galdarix.uhome.updevice;

import com.galdarix.uhome.updevice.common.UpDeviceScheduler;

import io.reactivex.schedulers.Schedulers;
import io.reactivex.Scheduler;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * 用于Android平台的任务调度器，实现UpDeviceScheduler的computation、io、ui及daemon方法
 */
public class UpAndroidScheduler implements UpDeviceScheduler {

    private final Executor executor;

    public UpAndroidScheduler() {
        // By default, daemon work runs one task at a time on a single dedicated thread.
        this(Executors.newSingleThreadExecutor());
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
        return io.reactivex.android.schedulers.AndroidSchedulers.mainThread();
    }

    @Override
    public Scheduler daemon() {
        // Each call wraps the same executor, so all daemon schedulers share its threads and
        // ordering.
        return Schedulers.from(executor);
    }

}
