/*
 * Carries one device-delete notify, filled from the JSON keys named in its annotations. It gives
 * the dispatcher DeviceDeleteNotifyHandler to handle it.
 */
package com.galdarix.uhome.search.json.notify;

import com.galdarix.library.json.annotation.JsonField;
import com.galdarix.uhome.search.notify.DeviceDeleteNotifyHandler;
import com.galdarix.uhome.usdk.base.dispatch.NotifyHandler;
import com.galdarix.uhome.usdk.base.json.BasicNotify;

/**
 * A searched device is gone: its module, id and why.
 */
public class DeviceDeleteNotify extends BasicNotify {
    /**
     * The annotation name is the JSON key; the Java field name can change without breaking the
     * read.
     */
    @JsonField(name = "module")
    private String module;

    @JsonField(name = "devId")
    private String devId;

    @JsonField(name = "reason")
    private int reason;

    /**
     * A new handler is built on each call, so no handler state carries over from one notify to the
     * next.
     */
    @Override
    protected NotifyHandler getNotifyHandler() {
        return new DeviceDeleteNotifyHandler();
    }

    public String getModule() {
        return module;
    }

    public String getDevId() {
        return devId;
    }

    public int getReason() {
        return reason;
    }

    @Override
    public String toString() {
        return "DeviceDeleteNotify{module='" + module + "', devId='" + devId + "', reason=" + reason + '}';
    }
}
