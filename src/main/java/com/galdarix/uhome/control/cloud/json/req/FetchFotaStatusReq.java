/*
 * Request that adds a timeout and a trace id to the fields of BasicDeviceReq and serializes them
 * under a single device_get_fota_status_req wrapper key.
 */
package com.galdarix.uhome.control.cloud.json.req;

import com.galdarix.library.json.annotation.JsonField;
import com.galdarix.library.json.JsonUtil;
import com.galdarix.library.json.JsonBuilder;
import com.galdarix.uhome.control.base.json.req.BasicDeviceReq;

public class FetchFotaStatusReq extends BasicDeviceReq {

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
    public String buildJson() {
        JsonBuilder builder = new JsonBuilder();
        // JsonUtil.toJson(this) turns this object into a value that is nested under the wrapper
        // key, giving output shaped like {"device_get_fota_status_req": {...}}.
        builder.put("device_get_fota_status_req", JsonUtil.toJson(this));
        return builder.build();
    }
}
