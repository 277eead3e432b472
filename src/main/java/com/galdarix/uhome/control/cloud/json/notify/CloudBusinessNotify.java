/*
 * Holds the info string of a cloud business message, filled from JSON. getNotifyHandler supplies a
 * new CloudBusinessHandler on each call, and toString appends info to the parent's text.
 */
package com.galdarix.uhome.control.cloud.json.notify;

import com.galdarix.library.json.annotation.JsonField;
import com.galdarix.uhome.control.cloud.notify.CloudBusinessHandler;
import com.galdarix.uhome.usdk.base.dispatch.NotifyHandler;
import com.galdarix.uhome.usdk.base.json.BasicNotify;

/**
 * cloud_business_notify: a business message of the cloud, as JSON text.
 */
public class CloudBusinessNotify extends BasicNotify {
    /**
     * Kept as raw text; getInfo returns it unparsed.
     */
    @JsonField(name = "info")
    private String info;

    public String getInfo() {
        return info;
    }

    @Override
    protected NotifyHandler getNotifyHandler() {
        return new CloudBusinessHandler();
    }

    @Override
    public String toString() {
        return "CloudBusinessNotify{" + super.toString() + ", info=" + info + '}';
    }
}
