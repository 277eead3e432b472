/*
 * Adds the fields of a device read, write or operation on top of devId: module, parent device id,
 * sub device list, timeout and trace id. These can be set only through setters; besides the JSON
 * converter, only toString reads them.
 */
package com.galdarix.uhome.control.base.json.req;

import com.galdarix.library.json.annotation.JsonField;
import java.util.List;

/**
 * A request to one device through a module: a read, write or operation.
 */
public abstract class BasicOpReq extends BasicDeviceReq {
    @JsonField(name = "module")
    private String module;

    @JsonField(name = "parentDevId")
    private String parentDevId;

    @JsonField(name = "subdeviceList")
    private List<Integer> subdeviceList;

    /**
     * An int with no unit given here; left unset, it stays at Java's default of 0.
     */
    @JsonField(name = "timeout")
    private int timeout;

    @JsonField(name = "traceId")
    private String traceId;

    public void setModule(String module) {
        this.module = module;
    }

    public void setParentDevId(String parentDevId) {
        this.parentDevId = parentDevId;
    }

    public void setSubdeviceList(List<Integer> subdeviceList) {
        this.subdeviceList = subdeviceList;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public void setTraceId(String traceId) {
        this.traceId = traceId;
    }

    @Override
    public String toString() {
        // Nests the parent's text and then lists all five fields, giving for example
        // BasicOpReq{BasicDeviceReq{..., devId=d}, module=m, parentDevId=null, subdeviceList=null,
        // timeout=0, traceId=null}.
        return "BasicOpReq{" + super.toString() + ", module=" + module + ", parentDevId=" + parentDevId + ", subdeviceList=" + subdeviceList + ", timeout=" + timeout + ", traceId=" + traceId + '}';
    }
}
