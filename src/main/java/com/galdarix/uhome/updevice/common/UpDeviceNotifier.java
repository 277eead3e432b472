/*
 * Runs callbacks either directly on the calling thread or, after setNotifyOnUI(true), on the
 * scheduler's ui() scheduler. Subclasses hand each callback to call, which reads the flag at the
 * moment of the call. In both paths an exception from the callback is printed and not passed on.
 */
package com.galdarix.uhome.updevice.common;

import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.Observable;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * UpDevice事件通知者
 *
 */

public class UpDeviceNotifier {
    private final UpDeviceScheduler scheduler;
    /**
     * Starts false, so callbacks run synchronously on the caller's thread until it is switched on.
     */
    private final AtomicBoolean notifyOnUI = new AtomicBoolean(false);

    public UpDeviceNotifier(UpDeviceScheduler scheduler) {
        if (scheduler == null) throw new IllegalArgumentException("UpDeviceScheduler cannot be NULL.");
        this.scheduler = scheduler;
    }

    public UpDeviceScheduler getScheduler() {
        return scheduler;
    }

    public void setNotifyOnUI(boolean notifyOnUI) {
        this.notifyOnUI.set(notifyOnUI);
    }

    protected void callOnUI(final Action action) {
        // The emitted timestamp is only a trigger; observeOn moves the action to the ui scheduler,
        // and call returns before it runs.
        Observable.just(System.currentTimeMillis())
                .observeOn(scheduler.ui())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        action.run();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                    }
                });
    }

    protected void call(Action action) {
        if (action == null) return;
        // Checked per call, so toggling the flag affects only later notifications.
        if (notifyOnUI.get())
            this.callOnUI(action);
        else
            try {
                action.run();
            } catch (Exception e) {
                e.printStackTrace();
            }
    }
}
