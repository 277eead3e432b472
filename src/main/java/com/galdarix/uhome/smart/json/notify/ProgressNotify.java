/*
 * Carries one progress step of a device configuration as an integer status, bound from the status
 * JSON key, and routes it to a new ConfigProgressHandler each time getNotifyHandler is called.
 */
package com.galdarix.uhome.smart.json.notify;

import com.galdarix.library.json.annotation.JsonField;
import com.galdarix.uhome.smart.handler.ConfigProgressHandler;
import com.galdarix.uhome.usdk.base.dispatch.NotifyHandler;
import com.galdarix.uhome.usdk.base.json.BasicNotify;

/**
 * smart_config_progress_notify: a step of a device config.
 * From: 8 the native layer, 3 the noumenon loop-back.
 */
public class ProgressNotify extends BasicNotify {
    /**
     * Holds the Java default 0 until the binding sets it.
     */
    @JsonField(name = "status")
    private int status;

    @JsonField(name = "from")
    private int from;

    @Override
    protected NotifyHandler getNotifyHandler() {
        return new ConfigProgressHandler();
    }

    public int getStatus() {
        return status;
    }

    public int getFrom() {
        return from;
    }

    @Override
    public String toString() {
        return "ProgressNotify{status=" + status + ", from=" + from + '}';
    }
}
