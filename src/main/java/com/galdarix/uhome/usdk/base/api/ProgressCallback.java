package com.galdarix.uhome.usdk.base.api;

/**
 * A callback that hears the steps of a long job before its result.
 *
 * @param <T> the result's type
 * @param <P> a step's type
 */
public interface ProgressCallback<T, P> extends ICallback<T> {
    void onProgress(P progress);
}
