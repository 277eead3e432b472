/*
 * Notification whose only payload is a SlaveDeviceBindInfo read from the info key; its handler
 * hook hands back a BusinessMsgHandler, and toString shows the payload through that class's own
 * toString.
 */
package com.galdarix.uhome.control.cloud.json.notify;

import com.galdarix.library.json.annotation.JsonField;
import com.galdarix.uhome.control.cloud.notify.BusinessMsgHandler;
import com.galdarix.uhome.usdk.base.dispatch.NotifyHandler;
import com.galdarix.uhome.usdk.base.json.BasicNotify;

public class BusinessMsgNotify extends BasicNotify {

    @JsonField(name = "info")
    private SlaveDeviceBindInfo info;

    public SlaveDeviceBindInfo getInfo() {
        return info;
    }

    public void setInfo(SlaveDeviceBindInfo info) {
        this.info = info;
    }

    @Override
    protected NotifyHandler getNotifyHandler() {
        // Builds a new handler on each call; no instance is kept.
        return new BusinessMsgHandler();
    }

    @Override
    public String toString() {
        return "BusinessMsgNotify{" +
                "info=" + info +
                '}';
    }
}
