/*
 * Maps a trace callback message into five fields: traceId, bid, bname and sys as strings, and code
 * as an int, each exposed through a getter. getNotifyHandler returns a new CloudTraceHandler each
 * time, and toString lists every field after the parent's text.
 */
package com.galdarix.uhome.control.cloud.json.notify;

import com.galdarix.library.json.annotation.JsonField;
import com.galdarix.uhome.control.cloud.notify.CloudTraceHandler;
import com.galdarix.uhome.usdk.base.dispatch.NotifyHandler;
import com.galdarix.uhome.usdk.base.json.BasicNotify;

/**
 * cloud_trace_cb_notify: a trace node the cloud recorded.
 */
public class CloudTraceCbNotify extends BasicNotify {
    @JsonField(name = "traceId")
    private String traceId;

    @JsonField(name = "bid")
    private String bid;

    @JsonField(name = "bname")
    private String bname;

    @JsonField(name = "sys")
    private String sys;

    /**
     * This code is an int, unlike the string code in DeviceAttrWriteResp, so the two values are
     * not interchangeable.
     */
    @JsonField(name = "code")
    private int code;

    public String getTraceId() {
        return traceId;
    }

    public String getBid() {
        return bid;
    }

    public String getBname() {
        return bname;
    }

    public String getSys() {
        return sys;
    }

    public int getCode() {
        return code;
    }

    @Override
    protected NotifyHandler getNotifyHandler() {
        // Returns a fresh handler on every call.
        return new CloudTraceHandler();
    }

    @Override
    public String toString() {
        return "CloudTraceCbNotify{" + super.toString() + ", traceId=" + traceId + ", bid=" + bid + ", bname=" + bname + ", sys=" + sys + ", code=" + code + '}';
    }
}
