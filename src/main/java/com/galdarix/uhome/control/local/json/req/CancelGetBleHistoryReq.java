/*
 * Holds the parameters of a request that cancels a BLE history fetch and turns them into the
 * message text. Callers set module, traceId and timeout through the setters, then call buildJson.
 */
package com.galdarix.uhome.control.local.json.req;

import com.galdarix.library.json.JsonConverter;
import com.galdarix.library.json.JsonObject;
import com.galdarix.library.json.annotation.JsonField;
import com.galdarix.uhome.control.base.json.req.BasicDeviceReq;

public class CancelGetBleHistoryReq extends BasicDeviceReq {
    /**
     * 命令所属的module
     */
    @JsonField(name = "module")
    private String module;

    @JsonField(name = "traceId")
    private String traceId;

    /**
     * Primitive int, so it is 0, not absent, when setTimeout is never called.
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
        // The @JsonField-annotated fields become the value of the single key
        // device_cancel_get_ble_history_req. Only that key sets this request apart from
        // GetBleHistoryReq.
        JsonObject json = new JsonObject();
        json.put("device_cancel_get_ble_history_req", JsonConverter.toJson(this));
        return json.toJsonString();
    }

    @Override
    public String toString() {
        return "CancelGetBleHistoryReq{" +
                "module='" + module + '\'' +
                ", traceId='" + traceId + '\'' +
                ", timeout=" + timeout +
                '}';
    }
}
