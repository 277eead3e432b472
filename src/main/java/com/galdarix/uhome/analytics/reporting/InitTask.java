/*
 * Runs the SDK preparation once per process: the first InitTask constructed posts
 * AnalyticsFacade.prepareSdk with the application context to the given handler, and later
 * constructions do nothing. The work happens in the constructor, and run is empty.
 */
package com.galdarix.uhome.analytics.reporting;

import android.content.Context;
import android.os.Handler;

public class InitTask implements Runnable {

    private static volatile Boolean isInitialized = false;

    private static final Object LOCK = new Object();

    public InitTask(final Context context, Handler handler) {
        // only the first thread can do the prepare job
        if (isInitialized) {
            return;
        }
        synchronized (LOCK) {
            if (!isInitialized) {
                // Set before posting, so concurrent constructors that take the lock next see it as
                // true.
                isInitialized = true;
                // Only the application context is captured by the posted task.
                final Context appContext = context.getApplicationContext();
                // run the preparation on the given handler's thread
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        AnalyticsFacade.prepareSdk(appContext);
                    }
                });
            }
        }
    }

    @Override
    public void run() {

    }
}
