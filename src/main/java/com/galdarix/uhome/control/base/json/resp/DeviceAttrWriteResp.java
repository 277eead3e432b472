/*
 * Holds the fields a write returns: code and span as strings, and boardSpan as an int, each filled
 * from JSON by its @JsonField name. DeviceAttrReadResp and DeviceOperResp extend this class, so
 * reads and operations share these fields.
 */
package com.galdarix.uhome.control.base.json.resp;

import com.galdarix.library.json.annotation.JsonField;
import com.galdarix.uhome.usdk.base.json.BasicResp;

/**
 * device_attr_write_resp: the module's trace code and spans.
 */
public class DeviceAttrWriteResp extends BasicResp {
    @JsonField(name = "code")
    private String code;

    @JsonField(name = "span")
    private String span;

    /**
     * An int, unlike span, and its Java default is 0.
     */
    @JsonField(name = "boardSpan")
    private int boardSpan;

    public String getCode() {
        return code;
    }

    public String getSpan() {
        return span;
    }

    public int getBoardSpan() {
        return boardSpan;
    }

    @Override
    public String toString() {
        return "DeviceAttrWriteResp{" + super.toString() + ", code=" + code + ", span=" + span + ", boardSpan=" + boardSpan + '}';
    }
}
