/*
 * Carries data sent down to a hosted device, read from the keys devId, type, data and from.
 * BusinessDataHandler is built new for each call.
 */
package com.galdarix.uhome.smart.json.notify;

import com.galdarix.library.json.annotation.JsonField;
import com.galdarix.uhome.smart.handler.BusinessDataHandler;
import com.galdarix.uhome.usdk.base.dispatch.NotifyHandler;
import com.galdarix.uhome.usdk.base.json.BasicNotify;

/**
 * smart_business_notify: data (Base64) the cloud sends down to a hosted device.
 * From: 8 the native layer, 3 the noumenon loop-back.
 */
public class BusinessNotify extends BasicNotify {
    @JsonField(name = "devId")
    private String devId;

    /**
     * type is a String, not an int, so compare it as text.
     */
    @JsonField(name = "type")
    private String type;

    /**
     * data stays as Base64 text here, while DeviceMessageListener.onBusinessDown takes a byte
     * array.
     */
    @JsonField(name = "data")
    private String data;

    /**
     * from defaults to 0 when the key is absent.
     */
    @JsonField(name = "from")
    private int from;

    @Override
    protected NotifyHandler getNotifyHandler() {
        return new BusinessDataHandler();
    }

    public String getDevId() {
        return devId;
    }

    public String getType() {
        return type;
    }

    public String getData() {
        return data;
    }

    public int getFrom() {
        return from;
    }

    /**
     * The log line includes the whole Base64 payload, so a large payload makes a long line.
     */
    @Override
    public String toString() {
        return "BusinessNotify{devId=" + devId + ", type=" + type + ", data=" + data + ", from=" + from + '}';
    }
}
