/*
 * Singleton that runs runnables on the main thread: directly when the caller is already on it,
 * otherwise by posting to a handler bound to the main looper. The Holder class delays creating the
 * instance until the first getInstance call.
 */
package com.galdarix.library.common.task;

import android.os.Handler;
import android.os.Looper;

public class MainThreadExecutor {

    private Handler mainHandler = new Handler(Looper.getMainLooper());

    public static MainThreadExecutor getInstance() {
        return Holder.INSTANCE;
    }

    private MainThreadExecutor() {
    }

    public void runOnMainThread(Runnable runnable) {
        if (runnable == null) return;

        // A direct run finishes before this method returns and runs ahead of anything already
        // posted to the handler.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            //run directly
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    public void removeCallbacks() {
        // A null token removes every pending callback and message posted through this handler,
        // including those from other callers.
        mainHandler.removeCallbacksAndMessages(null);
    }

    private static class Holder {
        private static MainThreadExecutor INSTANCE = new MainThreadExecutor();
    }
}
