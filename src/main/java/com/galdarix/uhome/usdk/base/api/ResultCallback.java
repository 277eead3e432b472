package com.galdarix.uhome.usdk.base.api;

/**
 * Hears the outcome of a job as one result: its error and, on success, its data.
 */
public interface ResultCallback<T> {
    void onCallback(CallbackResult<T> result);
}
