/*
 * Holds the parameters of a request that starts a BLE history fetch, in the same shape as
 * CancelGetBleHistoryReq. Set module, traceId and timeout, then call buildJson to get the message
 * text.
 */
package com.galdarix.uhome.control.local.json.req;

import com.galdarix.library.json.JsonConverter;
import com.galdarix.library.json.JsonObject;
import com.galdarix.library.json.annotation.JsonField;
import com.galdarix.uhome.control.base.json.req.BasicDeviceReq;

public class GetBleHistoryReq extends BasicDeviceReq {
    /**
     * 命令所属的module
     */
    @JsonField(name = "module")
    private String module;

    @JsonField(name = "traceId")
    private String traceId;

    /**
     * Primitive int, so an unset timeout is 0, never absent.
     */
    @JsonField(name = "timeout")
    private int timeout;

    public String getModule() {
        return module;
    }

    public void setModule(String module) {
        this.module = module;
    }

    public String getTraceId() {
        return traceId;
    }

    public void setTraceId(String traceId) {
        this.traceId = traceId;
    }

    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    @Override
    public String buildJson() {
        JsonObject json = new JsonObject();
        // The converted fields are nested under the single key device_get_ble_history_req. That
        // key alone tells a fetch apart from a cancel.
        json.put("device_get_ble_history_req", JsonConverter.toJson(this));
        return json.toJsonString();
    }

    @Override
    public String toString() {
        return "GetBleHistoryReq{" +
                "module='" + module + '\'' +
                ", traceId='" + traceId + '\'' +
                ", timeout=" + timeout +
                '}';
    }
}
