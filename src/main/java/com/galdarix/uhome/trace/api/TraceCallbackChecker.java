package com.galdarix.uhome.trace.api;

import com.galdarix.uhome.trace.manager.TraceManager;
import com.galdarix.uhome.usdk.base.delegate.Delegate;

/**
 * Tells whether a caller's callback is to be wrapped in a delegate, which marks the request it
 * goes with as one to trace (see TraceHelper).
 */
public class TraceCallbackChecker {

    public static boolean needDelegate(Object callback) {
        return TraceManager.getInstance().getDiEnabled()
                && (callback == null || !callback.getClass().isAnnotationPresent(Delegate.class));
    }
}
