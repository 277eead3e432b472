/*
 * Notification reporting an event on a resource, with a long handle key like
 * ResourceConnectStateNotify's, a resource id under resId and an int event code; its handler hook
 * yields a ResourceEventHandler.
 */
package com.galdarix.uhome.control.cloud.json.notify;

import com.galdarix.library.json.annotation.JsonField;
import com.galdarix.uhome.control.cloud.notify.ResourceEventHandler;
import com.galdarix.uhome.usdk.base.dispatch.NotifyHandler;
import com.galdarix.uhome.usdk.base.json.BasicNotify;

public class ResourceEventNotify extends BasicNotify {
    @JsonField(name = "handle")
    private long handle;

    @JsonField(name = "resId")
    private String resId;

    /**
     * An int code holding Java's default of 0 until set; this class defines no values for it.
     */
    @JsonField(name = "event")
    private int event;

    public long getHandle() {
        return handle;
    }

    public void setHandle(long handle) {
        this.handle = handle;
    }

    public String getResId() {
        return resId;
    }

    public void setResId(String resId) {
        this.resId = resId;
    }

    public int getEvent() {
        return event;
    }

    public void setEvent(int event) {
        this.event = event;
    }

    @Override
    protected NotifyHandler getNotifyHandler() {
        // Builds a new handler instance on each call.
        return new ResourceEventHandler();
    }

    @Override
    public String toString() {
        return "ResourceEventNotify{" +
                "handle=" + handle +
                ", resId=" + resId +
                ", event=" + event +
                '}';
    }
}
