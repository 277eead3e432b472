/*
 * Carries the result of binding a hosted device, read from the keys devId, sn, result and from.
 * BindResultHandler is built new for each call.
 */
package com.galdarix.uhome.smart.json.notify;

import com.galdarix.library.json.annotation.JsonField;
import com.galdarix.uhome.smart.handler.BindResultHandler;
import com.galdarix.uhome.usdk.base.dispatch.NotifyHandler;
import com.galdarix.uhome.usdk.base.json.BasicNotify;

/**
 * smart_bind_result_notify: how binding a hosted device (request sn) ended.
 * From: 8 the native layer, 3 the noumenon loop-back.
 */
public class BindResultNotify extends BasicNotify {
    @JsonField(name = "devId")
    private String devId;

    /**
     * sn is an int here, while BindWindNotify reads its sn as a String, so the two cannot be
     * compared directly.
     */
    @JsonField(name = "sn")
    private int sn;

    /**
     * result is kept as a raw int code with no checking in this class.
     */
    @JsonField(name = "result")
    private int result;

    /**
     * from is 8 or 3 as the class comment says; it defaults to 0 when missing.
     */
    @JsonField(name = "from")
    private int from;

    /**
     * A fresh handler each call, so no state is shared across bind results.
     */
    @Override
    protected NotifyHandler getNotifyHandler() {
        return new BindResultHandler();
    }

    public String getDevId() {
        return devId;
    }

    public int getSn() {
        return sn;
    }

    public int getResult() {
        return result;
    }

    public int getFrom() {
        return from;
    }

    @Override
    public String toString() {
        return "BindResultNotify{devId=" + devId + ", sn=" + sn + ", result=" + result + ", from=" + from + '}';
    }
}
