/*
 * Holds a hosted device's local key notice: the key string with its length, an error code and a
 * request sn. These are bound from JSON keys by the field annotations and handed to a new
 * LocalKeyHandler for dispatch, and are read only through getters.
 */
package com.galdarix.uhome.smart.json.notify;

import com.galdarix.library.json.annotation.JsonField;
import com.galdarix.uhome.smart.handler.LocalKeyHandler;
import com.galdarix.uhome.usdk.base.dispatch.NotifyHandler;
import com.galdarix.uhome.usdk.base.json.BasicNotify;

/**
 * smart_local_key_notify: a hosted device's local key and its length.
 * From: 8 the native layer, 3 the noumenon loop-back.
 */
public class LocalKeyNotify extends BasicNotify {
    @JsonField(name = "devId")
    private String devId;

    @JsonField(name = "key")
    private String key;

    /**
     * len is kept as sent, apart from the key string; when no value is bound it stays at the Java
     * default 0.
     */
    @JsonField(name = "len")
    private int len;

    @JsonField(name = "err")
    private int err;

    @JsonField(name = "sn")
    private int sn;

    @JsonField(name = "from")
    private int from;

    @Override
    protected NotifyHandler getNotifyHandler() {
        return new LocalKeyHandler();
    }

    public String getDevId() {
        return devId;
    }

    public String getKey() {
        return key;
    }

    public int getLen() {
        return len;
    }

    public int getErr() {
        return err;
    }

    public int getSn() {
        return sn;
    }

    public int getFrom() {
        return from;
    }

    @Override
    public String toString() {
        return "LocalKeyNotify{devId=" + devId + ", key=" + key + ", len=" + len + ", err=" + err + ", sn=" + sn + ", from=" + from + '}';
    }
}
