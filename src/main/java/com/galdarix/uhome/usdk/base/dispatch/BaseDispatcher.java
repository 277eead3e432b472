/*
 * Base for the dispatchers: subclasses hand a Runnable either to a background task runner or to
 * the main thread, and a null Runnable is dropped silently.
 */
package com.galdarix.uhome.usdk.base.dispatch;

import com.galdarix.library.common.task.BackgroundTask;
import com.galdarix.library.common.task.MainThreadExecutor;

/**
 * 模块名称:异步分发器
 * 
 */
public class BaseDispatcher {

    protected BaseDispatcher() {
    }

    protected void dispatchToThread(Runnable runnable) {
        if(runnable == null)
            return;
        BackgroundTask.executeRunnable(runnable);
    }

    protected void dispatchToMainThread(Runnable runnable) {
        if(runnable == null)
            return;
        MainThreadExecutor.getInstance().runOnMainThread(runnable);
    }
}
