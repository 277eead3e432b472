/*
 * Request holding a timeout, a query count and a trace id for a cloud device-info query. buildJson
 * serializes the annotated fields with JsonUtil and wraps them under the single key
 * cloud_get_device_info_req.
 */
package com.galdarix.uhome.control.base.json.req;

import com.galdarix.library.json.JsonBuilder;
import com.galdarix.library.json.JsonUtil;
import com.galdarix.library.json.annotation.JsonField;

public class CloudGetDeviceInfoReq extends BasicDeviceReq {

    /**
     * The int fields default to 0 when never set; no setter checks its range.
     */
    @JsonField(name = "timeout")
    private int timeout;

    @JsonField(name = "queryNum")
    private int queryNum;

    @JsonField(name = "traceId")
    private String traceId;

    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public int getQueryNum() {
        return queryNum;
    }

    public void setQueryNum(int queryNum) {
        this.queryNum = queryNum;
    }

    public String getTraceId() {
        return traceId;
    }

    public void setTraceId(String traceId) {
        this.traceId = traceId;
    }

    @Override
    public String buildJson() {
        final JsonBuilder json = new JsonBuilder();
        // The wrapper key names the request type; the inner object comes from this instance's
        // @JsonField members.
        json.put("cloud_get_device_info_req",
                JsonUtil.toJson(this));
        return json.toJsonString();
    }

    @Override
    public String toString() {
        // Lists only this class's three fields.
        return "CloudGetDeviceInfoReq{" +
                "timeout=" + timeout +
                ", queryNum=" + queryNum +
                ", traceId='" + traceId + '\'' +
                '}';
    }

}
