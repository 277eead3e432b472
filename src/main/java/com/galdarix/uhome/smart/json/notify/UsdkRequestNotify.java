/*
 * Carries a connect or disconnect request for a hosted device, bound from JSON keys into a device
 * id, request sn and type, and dispatched to a new UsdkRequestHandler. The type is stored as the
 * raw int it arrived as.
 */
package com.galdarix.uhome.smart.json.notify;

import com.galdarix.library.json.annotation.JsonField;
import com.galdarix.uhome.smart.handler.UsdkRequestHandler;
import com.galdarix.uhome.usdk.base.dispatch.NotifyHandler;
import com.galdarix.uhome.usdk.base.json.BasicNotify;

/**
 * A connect (type 0) or disconnect (type 1) request (sn) for a hosted device.
 * From: 8 the native layer, 3 the noumenon loop-back.
 */
public class UsdkRequestNotify extends BasicNotify {
    @JsonField(name = "devId")
    private String devId;

    @JsonField(name = "sn")
    private int sn;

    /**
     * Kept as sent; values other than 0 and 1 pass through to the handler unchanged.
     */
    @JsonField(name = "type")
    private int type;

    @JsonField(name = "from")
    private int from;

    @Override
    protected NotifyHandler getNotifyHandler() {
        return new UsdkRequestHandler();
    }

    public String getDevId() {
        return devId;
    }

    public int getSn() {
        return sn;
    }

    public int getType() {
        return type;
    }

    public int getFrom() {
        return from;
    }

    @Override
    public String toString() {
        return "UsdkRequestNotify{devId=" + devId + ", sn=" + sn + ", type=" + type + ", from=" + from + '}';
    }
}
