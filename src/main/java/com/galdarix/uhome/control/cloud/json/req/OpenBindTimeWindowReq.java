/*
 * Request with a timeout and a trace id that, unlike the two device requests, extends
 * BaseHeaderReq and names its wrapper key cloud_open_user_bind_time_window_req through
 * protocolHeader rather than overriding buildJson.
 */
package com.galdarix.uhome.control.cloud.json.req;

import com.galdarix.library.json.annotation.JsonField;
import com.galdarix.uhome.usdk.base.json.BaseHeaderReq;

public class OpenBindTimeWindowReq extends BaseHeaderReq {
    @JsonField(name = "timeout")
    private int timeout;

    @JsonField(name = "traceId")
    private String traceId;

    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public String getTraceId() {
        return traceId;
    }

    public void setTraceId(String traceId) {
        this.traceId = traceId;
    }

    @Override
    public String toString() {
        return "OpenBindTimeWindowReq{" +
                "timeout=" + timeout +
                ", traceId='" + traceId + '\'' +
                '}';
    }

    @Override
    protected String protocolHeader() {
        // Returns a fixed key, the same on every call.
        return "cloud_open_user_bind_time_window_req";
    }
}
