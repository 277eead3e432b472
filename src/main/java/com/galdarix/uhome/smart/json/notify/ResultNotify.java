/*
 * Reports how a device configuration ended as one integer result bound from the result JSON key;
 * getNotifyHandler builds a new ConfigResultHandler to process it.
 */
package com.galdarix.uhome.smart.json.notify;

import com.galdarix.library.json.annotation.JsonField;
import com.galdarix.uhome.smart.handler.ConfigResultHandler;
import com.galdarix.uhome.usdk.base.dispatch.NotifyHandler;
import com.galdarix.uhome.usdk.base.json.BasicNotify;

/**
 * smart_config_result_notify: how a device config ended.
 * From: 8 the native layer, 3 the noumenon loop-back.
 */
public class ResultNotify extends BasicNotify {
    @JsonField(name = "result")
    private int result;

    @JsonField(name = "from")
    private int from;

    @Override
    protected NotifyHandler getNotifyHandler() {
        // A fresh handler is made per call, so no handler state carries over from one result to
        // the next.
        return new ConfigResultHandler();
    }

    public int getResult() {
        return result;
    }

    public int getFrom() {
        return from;
    }

    @Override
    public String toString() {
        return "ResultNotify{result=" + result + ", from=" + from + '}';
    }
}
