/*
 * Carries one piece of resource data: the connection handle, the resource name and the data text,
 * each filled from JSON. getNotifyHandler returns a new ResourceDataHandler.
 */
package com.galdarix.uhome.control.cloud.json.notify;

import com.galdarix.library.json.annotation.JsonField;
import com.galdarix.uhome.control.cloud.notify.ResourceDataHandler;
import com.galdarix.uhome.usdk.base.dispatch.NotifyHandler;
import com.galdarix.uhome.usdk.base.json.BasicNotify;

/**
 * resource_data_notify: data of a subscribed resource (Base64) on a resource connection.
 */
public class ResourceDataNotify extends BasicNotify {
    /**
     * A long, matching the handle type that ResourceNative.connect returns and its other methods
     * take.
     */
    @JsonField(name = "handle")
    private long handle;

    @JsonField(name = "resName")
    private String resName;

    /**
     * Text that must be decoded before it fits the byte[] parameter of
     * ResourceReceiver.onReceiver.
     */
    @JsonField(name = "data")
    private String data;

    public long getHandle() {
        return handle;
    }

    public String getResName() {
        return resName;
    }

    public String getData() {
        return data;
    }

    @Override
    protected NotifyHandler getNotifyHandler() {
        return new ResourceDataHandler();
    }
}
