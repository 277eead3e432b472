/*
 * Lifecycle listener that UplusApplication registers in the main process only, created lazily as a
 * singleton. It adds each new activity to ActivityStack, and forwards resume and pause to
 * Analytics, which reports them only when UAnalytics.canReport allows. The other callbacks do
 * nothing.
 */
package com.galdarix.uhome.uplustv.seasia.application;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import com.galdarix.uhome.uplustv.seasia.analytics.Analytics;

public class UpActivityManager implements Application.ActivityLifecycleCallbacks {
    private static UpActivityManager instance;

    private UpActivityManager() {

    }

    /**
     * The second null check inside the class lock keeps two threads that race past the first check
     * from each creating an instance.
     */
    public static UpActivityManager getInstance() {
        if (instance == null) {
            synchronized (UpActivityManager.class) {
                if (instance == null)
                    instance = new UpActivityManager();
            }
        }
        return instance;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        // Logs under the "BaseActivity" tag, the same tag ActivityStack uses for its clear
        // summary.
        Log.d("BaseActivity", "onActivityCreated == " + activity.getComponentName());
        ActivityStack.getInstance().pushActivity(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {
        Analytics.onResume(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        Analytics.onPause(activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }
}
