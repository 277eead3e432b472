/*
 * Notification describing an added device, with module, device id, an id under the uplusId key, an
 * online flag and a bind timestamp, each mapped by @JsonField; its handler hook yields a
 * DeviceAddHandler.
 */
package com.galdarix.uhome.control.cloud.json.notify;

import com.galdarix.library.json.annotation.JsonField;
import com.galdarix.uhome.control.cloud.notify.DeviceAddHandler;
import com.galdarix.uhome.usdk.base.dispatch.NotifyHandler;
import com.galdarix.uhome.usdk.base.json.BasicNotify;

public class DeviceAddNotify extends BasicNotify {
    @JsonField(name = "module")
    private String module;

    @JsonField(name = "devId")
    private String devId;

    @JsonField(name = "uplusId")
    private String uplusId;

    /**
     * The JSON key is isOnline while the field and accessors use online, and it is an int rather
     * than a boolean, so callers compare it against a number.
     */
    @JsonField(name = "isOnline")
    private int online;

    /**
     * Held as a long, so a value beyond the int range still fits.
     */
    @JsonField(name = "bindTimestamp")
    private long bindTimestamp;

    @Override
    protected NotifyHandler getNotifyHandler() {
        return new DeviceAddHandler();
    }

    public String getModule() {
        return module;
    }

    public void setModule(String module) {
        this.module = module;
    }

    public String getDevId() {
        return devId;
    }

    public void setDevId(String devId) {
        this.devId = devId;
    }

    public String getUplusId() {
        return uplusId;
    }

    public void setUplusId(String uplusId) {
        this.uplusId = uplusId;
    }

    public int getOnline() {
        return online;
    }

    public void setOnline(int online) {
        this.online = online;
    }

    public long getBindTimestamp() {
        return bindTimestamp;
    }

    public void setBindTimestamp(long bindTimestamp) {
        this.bindTimestamp = bindTimestamp;
    }
}
