package com.galdarix.uhome.usdk.bind;

import com.galdarix.uhome.usdk.base.api.ICallback;

/**
 * Result of a bind, with its steps as it goes: the phone must switch networks, the bind reached a
 * step.
 */
public interface IBindCallback<T> extends ICallback<T> {
    void switchNetworkNotify();

    void notifyProgress(BindProgress progress, String uplusId, String note);
}
