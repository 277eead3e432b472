/*
 * Carries a bind window notify, read from the keys devId, sn, err and from. BindWindHandler is
 * built new for each call.
 */
package com.galdarix.uhome.smart.json.notify;

import com.galdarix.library.json.annotation.JsonField;
import com.galdarix.uhome.smart.handler.BindWindHandler;
import com.galdarix.uhome.usdk.base.dispatch.NotifyHandler;
import com.galdarix.uhome.usdk.base.json.BasicNotify;

/**
 * smart_bind_window_notify: a hosted device's bind window (request sn) opened, or its error.
 * From: 8 the native layer, 3 the noumenon loop-back.
 */
public class BindWindNotify extends BasicNotify {
    @JsonField(name = "devId")
    private String devId;

    /**
     * sn is read as a String, unlike BindResultNotify's int, and is passed on as a String to
     * DeviceMessageListener.onBindWindow.
     */
    @JsonField(name = "sn")
    private String sn;

    /**
     * err is the error code for the window, kept as a raw int.
     */
    @JsonField(name = "err")
    private int err;

    /**
     * from defaults to 0 when the key is absent.
     */
    @JsonField(name = "from")
    private int from;

    /**
     * A new handler per call, so nothing is kept between window notifies.
     */
    @Override
    protected NotifyHandler getNotifyHandler() {
        return new BindWindHandler();
    }

    public String getDevId() {
        return devId;
    }

    public String getSn() {
        return sn;
    }

    public int getErr() {
        return err;
    }

    public int getFrom() {
        return from;
    }

    @Override
    public String toString() {
        return "BindWindNotify{devId=" + devId + ", sn=" + sn + ", err=" + err + ", from=" + from + '}';
    }
}
