/*
 * Carries one cloud notice about a hosted device: four fields are filled from the JSON keys named
 * in their annotations, read back through getters, and sent on to a DeviceCloudHandler that
 * getNotifyHandler creates. No setters exist, so only the JSON binding writes the values.
 */
package com.galdarix.uhome.smart.json.notify;

import com.galdarix.library.json.annotation.JsonField;
import com.galdarix.uhome.smart.handler.DeviceCloudHandler;
import com.galdarix.uhome.usdk.base.dispatch.NotifyHandler;
import com.galdarix.uhome.usdk.base.json.BasicNotify;

/**
 * smart_device_cloud_notify: a cloud message (request sn) about a hosted device, with its error.
 * From: 8 the native layer, 3 the noumenon loop-back.
 */
public class DeviceCloudNotify extends BasicNotify {
    @JsonField(name = "devId")
    private String devId;

    @JsonField(name = "err")
    private int err;

    @JsonField(name = "sn")
    private int sn;

    @JsonField(name = "from")
    private int from;

    @Override
    protected NotifyHandler getNotifyHandler() {
        // A new handler is made on each call; no instance is kept or shared between notices.
        return new DeviceCloudHandler();
    }

    public String getDevId() {
        return devId;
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
        return "DeviceCloudNotify{devId=" + devId + ", err=" + err + ", sn=" + sn + ", from=" + from + '}';
    }
}
