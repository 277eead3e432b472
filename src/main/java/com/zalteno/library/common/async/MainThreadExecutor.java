/*
 * A singleton executor that runs commands on the main thread. A command is run inline when the
 * caller is already on the main thread; otherwise it goes through TaskExecutor's queue and is
 * posted to a main-looper Handler, 10 ms apart.
 */
package com.zalteno.library.common.async;

import android.os.Handler;
import android.os.Looper;

public class MainThreadExecutor extends TaskExecutor {
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    public static MainThreadExecutor getInstance() {
        return MainThreadExecutor.Holder.INSTANCE;
    }

    private MainThreadExecutor() {
    }

    @Override
    public void execute(Runnable command) {
        if (command != null) {
            if (Looper.getMainLooper() == Looper.myLooper()) {
                command.run();
            } else {
                super.execute(command);
            }

        }
    }

    @Override
    protected void dispatch(Runnable runnable) {
        this.mainHandler.post(runnable);
    }

    @Override
    protected long getDelayMillis() {
        return 10L;
    }

    private static class Holder {
        /**
         * The nested holder class is only initialised on the first getInstance call, and the JVM
         * makes that initialisation happen once.
         */
        private static MainThreadExecutor INSTANCE = new MainThreadExecutor();
    }
}
