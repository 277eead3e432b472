/*
 * Builds the cloud device-list query. A timeout and a query count, set through setters, are
 * serialised by JsonUtil and nested under cloud_get_device_list_req. Unlike the other request
 * classes here, it extends BasicReq rather than BasicOpReq.
 */
package com.galdarix.uhome.control.base.json.req;

import com.galdarix.library.json.JsonBuilder;
import com.galdarix.library.json.JsonUtil;
import com.galdarix.library.json.annotation.JsonField;
import com.galdarix.uhome.usdk.base.json.BasicReq;

/**
 * Asks the cloud for the user's devices; they come as device_add_notify.
 */
public class CloudGetDeviceListReq extends BasicReq {
    /**
     * Defaults to 0 when setTimeout is not called.
     */
    @JsonField(name = "timeout")
    private int timeout;

    /**
     * Defaults to 0 when setQueryNum is not called.
     */
    @JsonField(name = "queryNum")
    private int queryNum;

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public void setQueryNum(int queryNum) {
        this.queryNum = queryNum;
    }

    @Override
    public String buildJson() {
        final JsonBuilder json = new JsonBuilder();
        json.put("cloud_get_device_list_req", JsonUtil.toJson(this));
        return json.toJsonString();
    }

    @Override
    public String toString() {
        // Calls the parent's toString first, so log lines also show the base request's text.
        return "CloudGetDeviceListReq{" + super.toString() + ", timeout=" + timeout + ", queryNum=" + queryNum + '}';
    }
}
