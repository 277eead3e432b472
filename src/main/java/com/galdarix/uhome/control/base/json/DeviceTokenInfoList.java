package com.galdarix.uhome.control.base.json;

import com.galdarix.library.json.annotation.JsonField;

/**
 * The cloud's answer to the device token list request.
 */
public class DeviceTokenInfoList {
    @JsonField(name = "retCode")
    private String retCode;

    @JsonField(name = "tokenList")
    private DeviceTokenInfo[] tokenList;

    public String getRetCode() {
        return retCode;
    }

    public DeviceTokenInfo[] getTokenList() {
        return tokenList;
    }
}
