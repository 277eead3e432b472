/*
 * Describes a request to read one attribute of a hosted device: the device id, the request sn and
 * the attribute name, all bound from JSON keys. getNotifyHandler passes the notice on to a fresh
 * ReadHandler.
 */
package com.galdarix.uhome.smart.json.notify;

import com.galdarix.library.json.annotation.JsonField;
import com.galdarix.uhome.smart.handler.ReadHandler;
import com.galdarix.uhome.usdk.base.dispatch.NotifyHandler;
import com.galdarix.uhome.usdk.base.json.BasicNotify;

/**
 * A read (request sn) of one attribute of a hosted device.
 * From: 8 the native layer, 3 the noumenon loop-back.
 */
public class ReadNotify extends BasicNotify {
    @JsonField(name = "devId")
    private String devId;

    @JsonField(name = "sn")
    private int sn;

    /**
     * The attribute to read; it is null until set by the JSON binding, since no setter or
     * constructor assigns it.
     */
    @JsonField(name = "name")
    private String name;

    @JsonField(name = "from")
    private int from;

    @Override
    protected NotifyHandler getNotifyHandler() {
        return new ReadHandler();
    }

    public String getDevId() {
        return devId;
    }

    public int getSn() {
        return sn;
    }

    public String getName() {
        return name;
    }

    public int getFrom() {
        return from;
    }

    @Override
    public String toString() {
        return "ReadNotify{devId=" + devId + ", sn=" + sn + ", name=" + name + ", from=" + from + '}';
    }
}
