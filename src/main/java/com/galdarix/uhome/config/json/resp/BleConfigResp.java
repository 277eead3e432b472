package com.galdarix.uhome.config.json.resp;

import com.galdarix.library.json.annotation.JsonField;
import com.galdarix.uhome.usdk.base.json.BasicResp;

/**
 * The end of a BLE config run: its errNo, the device's own error and, on success, its type id.
 */
public class BleConfigResp extends BasicResp {
    @JsonField(name = "error")
    private int error;

    @JsonField(name = "uplusId")
    private String uplusId;

    public int getError() {
        return error;
    }

    public String getUplusId() {
        return uplusId;
    }
}
