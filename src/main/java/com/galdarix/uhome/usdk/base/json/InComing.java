package com.galdarix.uhome.usdk.base.json;

/**
 * A message parsed from what the native layer sent: a response or a notify.
 */
public abstract class InComing {
    public abstract void handle();
}
