package com.galdarix.uhome.usdk.bind;

import com.galdarix.uhome.usdk.base.api.ICallback;

/**
 * Result of a bind, with the steps it reached as it goes.
 */
public interface IBindResultCallback<T> extends ICallback<T> {
    void notifyProgress(BindProgress progress, String uplusId, String note);
}
