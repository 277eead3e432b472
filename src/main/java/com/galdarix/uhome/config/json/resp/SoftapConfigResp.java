package com.galdarix.uhome.config.json.resp;

import com.galdarix.library.json.annotation.JsonField;
import com.galdarix.uhome.usdk.base.json.BasicResp;

/**
 * The device took the SoftAP config; its SoftAP config mode.
 */
public class SoftapConfigResp extends BasicResp {
    @JsonField(name = "softapConfigMode")
    private int softapConfigMode;

    public int getSoftapConfigMode() {
        return softapConfigMode;
    }
}
