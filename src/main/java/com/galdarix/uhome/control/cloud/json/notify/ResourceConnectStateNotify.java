/*
 * Notification reporting a connection state for a resource, with a long handle, a transaction id
 * under transId and an int status, mapped by @JsonField; its handler hook yields a
 * ResourceConnectStateHandler.
 */
package com.galdarix.uhome.control.cloud.json.notify;

import com.galdarix.library.json.annotation.JsonField;
import com.galdarix.uhome.control.cloud.notify.ResourceConnectStateHandler;
import com.galdarix.uhome.usdk.base.dispatch.NotifyHandler;
import com.galdarix.uhome.usdk.base.json.BasicNotify;

public class ResourceConnectStateNotify extends BasicNotify {
    /**
     * A long, so a handle value past the int range is kept whole.
     */
    @JsonField(name = "handle")
    private long handle;

    @JsonField(name = "transId")
    private String transId;

    @JsonField(name = "status")
    private int status;

    public long getHandle() {
        return handle;
    }

    public void setHandle(long handle) {
        this.handle = handle;
    }

    public String getTransId() {
        return transId;
    }

    public void setTransId(String transId) {
        this.transId = transId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    @Override
    protected NotifyHandler getNotifyHandler() {
        return new ResourceConnectStateHandler();
    }

    @Override
    public String toString() {
        // Unlike BindingReport, transId is printed without quotes, so a null shows as null and an
        // empty one shows as nothing.
        return "ResourceConnectStateNotify{" +
                "handle=" + handle +
                ", transId=" + transId +
                ", status=" + status +
                '}';
    }
}
