package com.galdarix.uhome.usdk.base.dispatch;

import com.galdarix.uhome.usdk.base.json.BasicNotify;

/**
 * Handles one kind of notify from the native layer.
 */
public abstract class NotifyHandler {
    public abstract void onNotify(BasicNotify notify);
}
