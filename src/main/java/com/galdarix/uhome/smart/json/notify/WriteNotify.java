/*
 * Describes a request to write one attribute of a hosted device: the device id, request sn,
 * attribute name and the new value as a string, each bound from its JSON key. The notice is handed
 * to a new WriteHandler for dispatch.
 */
package com.galdarix.uhome.smart.json.notify;

import com.galdarix.library.json.annotation.JsonField;
import com.galdarix.uhome.smart.handler.WriteHandler;
import com.galdarix.uhome.usdk.base.dispatch.NotifyHandler;
import com.galdarix.uhome.usdk.base.json.BasicNotify;

/**
 * A write (request sn) of one attribute of a hosted device.
 * From: 8 the native layer, 3 the noumenon loop-back.
 */
public class WriteNotify extends BasicNotify {
    @JsonField(name = "devId")
    private String devId;

    @JsonField(name = "sn")
    private int sn;

    @JsonField(name = "name")
    private String name;

    /**
     * The value travels as text whatever the attribute's type; any conversion is left to the code
     * that reads it.
     */
    @JsonField(name = "value")
    private String value;

    @JsonField(name = "from")
    private int from;

    @Override
    protected NotifyHandler getNotifyHandler() {
        return new WriteHandler();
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

    public String getValue() {
        return value;
    }

    public int getFrom() {
        return from;
    }

    @Override
    public String toString() {
        return "WriteNotify{devId=" + devId + ", sn=" + sn + ", name=" + name + ", value=" + value + ", from=" + from + '}';
    }
}
