/*
 * Tracks whether the app is in the foreground by counting started activities from lifecycle
 * callbacks, and tells every ForegroundListener from ApiFacade on each change. It starts out in
 * the foreground, so the first activity start sends no notice. The count falling to zero on a stop
 * switches to background, and the next start switches back. The counts only move once this object
 * is registered to receive the lifecycle callbacks.
 */
package com.galdarix.uhome.usdk.base.service;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.galdarix.uhome.usdk.base.api.ApiFacade;
import com.galdarix.uhome.usdk.base.api.ForegroundListener;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class ForegroundTracker implements Application.ActivityLifecycleCallbacks {

  public static ForegroundTracker getInstance() {
    return ForegroundTrackerHolder.INSTANCE;
  }

  /**
   * Starts as true, so isForeground reports foreground before any activity has stopped.
   */
  private AtomicBoolean foreground = new AtomicBoolean(true);
  private AtomicInteger startedActivities = new AtomicInteger(0);

  private ForegroundTracker() {}

  @Override
  public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

  }

  @Override
  public void onActivityStarted(Activity activity) {
    // The count rises even while already in the foreground, so that later stops balance it.
    startedActivities.incrementAndGet();
    if (foreground.get()) {
      return;
    }
    if (startedActivities.get() > 0) {
      foreground.set(true);
      notifyForeground();
    }
  }

  @Override
  public void onActivityResumed(Activity activity) {

  }

  @Override
  public void onActivityPaused(Activity activity) {

  }

  @Override
  public void onActivityStopped(Activity activity) {
    startedActivities.decrementAndGet();
    if (!foreground.get()) {
      return;
    }
    // For example, A starts and B starts (count 2), A stops (1) and the app stays in the
    // foreground; B stops (0) and a background notice goes out.
    if (startedActivities.get() <= 0) {
      foreground.set(false);
      notifyBackground();
    }
  }

  @Override
  public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

  }

  @Override
  public void onActivityDestroyed(Activity activity) {

  }

  /**
   * 进入后台
   */
  private void notifyBackground() {
    // Listeners are called on the thread that delivered the lifecycle callback; null entries are
    // skipped.
    for (ForegroundListener listener : ApiFacade.getInstance().getListeners()) {
      if (null == listener) {
        continue;
      }
      listener.onForegroundChanged(false);
    }
  }

  /**
   * 进入前台
   */
  private void notifyForeground() {
    for (ForegroundListener listener : ApiFacade.getInstance().getListeners()) {
      if (null == listener) {
        continue;
      }
      listener.onForegroundChanged(true);
    }
  }

  public boolean isForeground() {
    return foreground.get();
  }

  private static class ForegroundTrackerHolder {
    /**
     * Created on first getInstance through holder class initialization.
     */
    private static ForegroundTracker INSTANCE = new ForegroundTracker();
  }
}
