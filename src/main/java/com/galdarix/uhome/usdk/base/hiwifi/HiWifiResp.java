package com.galdarix.uhome.usdk.base.hiwifi;

import com.galdarix.library.json.annotation.JsonField;

/**
 * The router cloud's reply: its code, the app's own code and the app data as JSON text.
 */
public class HiWifiResp {
    @JsonField(name = "code")
    private int code;

    @JsonField(name = "app_code")
    private int appCode;

    @JsonField(name = "app_data")
    private String appData;

    public int getCode() {
        return code;
    }

    public int getAppCode() {
        return appCode;
    }

    public String getAppData() {
        return appData;
    }
}
