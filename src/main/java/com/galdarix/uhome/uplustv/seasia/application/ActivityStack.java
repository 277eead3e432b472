/*
 * Process-wide record of created activities. Each entry is held through a weak reference, so an
 * activity the system has collected simply drops out. UpActivityManager pushes each activity as it
 * is created. UplusApplication.releaseUI calls clearAllActivity to finish every activity except
 * instances of one class.
 */
package com.galdarix.uhome.uplustv.seasia.application;

import android.app.Activity;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.Stack;

public class ActivityStack {

    /**
     * Entries are removed only by clearAllActivity, which discards references whose activity has
     * already been collected.
     */
    private static Stack<WeakReference<Activity>> mActivityStack = new Stack<>();
    private static ActivityStack instance = new ActivityStack();

    private ActivityStack() {
    }

    public static ActivityStack getInstance() {
        return instance;
    }

    public void pushActivity(Activity activity) {
        mActivityStack.add(new WeakReference<>(activity));
    }

    /**
     * Pops every entry from top to bottom. Collected references are discarded, non-matching
     * activities are finished, and matching ones are pushed onto kept in reverse order.
     */
    public <T extends Activity> void clearAllActivity(Class<T> clarz) {
        Stack<WeakReference<Activity>> kept = new Stack<>();
        while (!mActivityStack.isEmpty()) {
            WeakReference<Activity> ref = mActivityStack.pop();
            Activity activity = ref.get();
            if (activity != null) {
                // Instances of clarz are not finished and stay on the stack afterwards.
                // Null finishes all.
                if (clarz == null || !clarz.isInstance(activity)) {
                    activity.finish();
                } else {
                    kept.push(ref);
                }
            }
        }
        // Pushing kept back reverses it again, so survivors keep their original order. Example:
        // with A, B, C (C on top) and B, C kept, A is finished, kept holds C then B, and the stack
        // ends as B, C.
        while (!kept.isEmpty()) {
            mActivityStack.push(kept.pop());
        }
        Log.d("BaseActivity", "clearAllActivity remain " + mActivityStack.size());
    }

    public void clearAllActivity() {
        clearAllActivity(null);
    }
}
