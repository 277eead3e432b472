/*
 * Carries the smartlinkErrNo of config_get_smartlink_errno_resp, the reply name
 * ConfigProtocol.registerSoftAP maps to this class.
 */
package com.galdarix.uhome.config.json.resp;

import com.galdarix.library.json.annotation.JsonField;
import com.galdarix.uhome.usdk.base.json.BasicResp;

/**
 * Why the device's last SmartLink config failed.
 */
public class ConfigGetSmartlinkErrNoResp extends BasicResp {
    @JsonField(name = "smartlinkErrNo")
    private int smartlinkErrNo;

    public int getSmartlinkErrNo() {
        return smartlinkErrNo;
    }
}
