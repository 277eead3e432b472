/*
 * Singleton that runs Runnables on the Android main thread through one Handler bound to the main
 * Looper. The instance is created on the first getInstance call.
 */
package com.galdarix.uhome.usdk.api.dispatch;

import android.os.Handler;
import android.os.Looper;

public class MainThreadPoster {
    private static class MainThreadPosterHolder {
        private static MainThreadPoster instance = new MainThreadPoster();
    }

    public static MainThreadPoster getInstance() {
        return MainThreadPosterHolder.instance;
    }

    private MainThreadPoster() {
        mainHandler = new Handler(Looper.getMainLooper());
    }

    private Handler mainHandler;

    public void post(Runnable run) {
        postDelayed(run, 0);
    }

    public void postDelayed(Runnable run, long delayMillis) {
        // A null Runnable is dropped silently instead of being handed to the Handler.
        if (null == run) {
            return;
        }
        mainHandler.postDelayed(run, delayMillis);
    }
}
