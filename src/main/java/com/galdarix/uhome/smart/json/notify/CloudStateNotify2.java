/*
 * Carries the gateway's cloud state, read from the keys state and from. CloudStateHandler is built
 * new for each call.
 */
package com.galdarix.uhome.smart.json.notify;

import com.galdarix.library.json.annotation.JsonField;
import com.galdarix.uhome.smart.handler.CloudStateHandler;
import com.galdarix.uhome.usdk.base.dispatch.NotifyHandler;
import com.galdarix.uhome.usdk.base.json.BasicNotify;

/**
 * smart_cloud_state_notify: the gateway's cloud connection state.
 * From: 8 the native layer, 3 the noumenon loop-back.
 */
public class CloudStateNotify2 extends BasicNotify {
    /**
     * state is kept as a raw int with no range check in this class.
     */
    @JsonField(name = "state")
    private int state;

    /**
     * from defaults to 0 when missing, which is neither 8 nor 3.
     */
    @JsonField(name = "from")
    private int from;

    /**
     * A new handler per call, so nothing is carried between state changes.
     */
    @Override
    protected NotifyHandler getNotifyHandler() {
        return new CloudStateHandler();
    }

    public int getState() {
        return state;
    }

    public int getFrom() {
        return from;
    }

    @Override
    public String toString() {
        return "CloudStateNotify2{state=" + state + ", from=" + from + '}';
    }
}
