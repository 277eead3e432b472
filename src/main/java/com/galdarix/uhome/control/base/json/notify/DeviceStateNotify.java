/*
 * Parsed form of a device state notification carrying the JSON fields state and errNo. setState
 * checks the incoming online-state text and stores it with a STATUS_ prefix. getNotifyHandler ties
 * this message type to StateNotifyHandler, which reads getState and getErrNo.
 */
package com.galdarix.uhome.control.base.json.notify;

import android.text.TextUtils;

import com.galdarix.library.json.annotation.JsonField;
import com.galdarix.uhome.control.base.handler.StateNotifyHandler;
import com.galdarix.uhome.control.base.json.ProtocolConst;
import com.galdarix.uhome.usdk.base.dispatch.NotifyHandler;

public class DeviceStateNotify extends BasicDeviceNotify {

    @JsonField(name = "state")
    private String state;

    @JsonField(name = "errNo")
    private int errNo;

    protected DeviceStateNotify() {
        super();
    }

    public String getState() {
        return state;
    }

    public void setState(final String onlineState) {
        // Null, empty or non-matching text throws IllegalArgumentException and leaves the stored
        // state unchanged.
        if (TextUtils.isEmpty(onlineState) || !onlineState.matches(ProtocolConst.ONLINE_STATE_PATTERN)) {
            throw new IllegalArgumentException("Invalid device onlineState:" + onlineState);
        }
        //CONNECT_FAILED重定向为OFFLINE
        final String state = onlineState.equals("CONNECT_FAILED") ? "OFFLINE" : onlineState;
        // Example: a matching value X is stored as "STATUS_X", and "CONNECT_FAILED" becomes
        // "STATUS_OFFLINE". getState returns this prefixed form.
        this.state = "STATUS_" + state;
    }

    public int getErrNo() {
        return errNo;
    }

    public void setErrNo(int errNo) {
        this.errNo = errNo;
    }

    @Override
    protected NotifyHandler getNotifyHandler() {
        // A new handler instance is created on each call.
        return new StateNotifyHandler();
    }

    @Override
    public String toString() {
        return "DeviceStateNotify{" +
                super.toString() +
                ", state=" + state +
                ", errNo=" + errNo +
                '}';
    }

}
