/*
 * Parses the attrs list of device_attr_notify on top of the shared device fields. Every call to
 * getNotifyHandler hands the notify to a new AttrNotifyHandler.
 */
package com.galdarix.uhome.control.base.json.notify;

import com.galdarix.library.json.annotation.JsonField;
import com.galdarix.uhome.control.base.handler.AttrNotifyHandler;
import com.galdarix.uhome.control.base.json.Attr;
import com.galdarix.uhome.usdk.base.dispatch.NotifyHandler;
import java.util.List;

/**
 * device_attr_notify: attributes of the device that changed.
 */
public class DeviceAttrNotify extends BasicDeviceNotify {
    /**
     * Entries are Attr name and value string pairs, the same shape as the alarm notify's entries.
     */
    @JsonField(name = "attrs")
    private List<Attr> attrs;

    public List<Attr> getAttrs() {
        return attrs;
    }

    @Override
    protected NotifyHandler getNotifyHandler() {
        return new AttrNotifyHandler();
    }

    @Override
    public String toString() {
        return "DeviceAttrNotify{" + super.toString() + ", attrs=" + attrs + '}';
    }
}
