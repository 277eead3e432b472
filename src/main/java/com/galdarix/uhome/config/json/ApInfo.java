package com.galdarix.uhome.config.json;

import com.galdarix.library.json.annotation.JsonField;

/**
 * One access point the device sees, as the config-info reply lists it.
 */
public class ApInfo {
    @JsonField(name = "ssid")
    private String ssid;

    @JsonField(name = "power")
    private int power;

    @JsonField(name = "encryptionType")
    private int encryptionType;

    public String getSsid() {
        return ssid;
    }

    public int getPower() {
        return power;
    }

    public int getEncryptionType() {
        return encryptionType;
    }
}
