package com.galdarix.uhome.updevice;

import com.galdarix.uhome.updevice.common.UpDeviceScheduler;

import io.reactivex.h.a;
import io.reactivex.v;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * 用于Android平台的任务调度器，实现UpDeviceScheduler的computation、io、ui及daemon方法
 */
public class UpAndroidScheduler implements UpDeviceScheduler {

    private final Executor executor;

    /**
     * The default executor is single-threaded, so work handed to it runs one task at a time in
     * submission order.
     */
    public UpAndroidScheduler() {
        this(Executors.newSingleThreadExecutor());
    }

    public UpAndroidScheduler(Executor executor) {
        this.executor = executor;
    }

    @Override
    public v computation() {
        return a.a();
    }

    @Override
    public v io() {
        return a.b();
    }

    @Override
    public v ui() {
        return io.reactivex.android.b.a.a();
    }

    @Override
    public v daemon() {
        return a.a(executor);
    }

}
