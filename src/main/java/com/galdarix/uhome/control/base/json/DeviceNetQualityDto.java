/*
 * Maps the cloud's JSON for a device's network quality onto six fields: a network type, an int
 * signal strength, and hardware and software type and version strings. Each field has a getter and
 * none has a setter, so values come only from parsing.
 */
package com.galdarix.uhome.control.base.json;

import com.galdarix.library.json.annotation.JsonField;

/**
 * A device's network quality as the cloud reports it.
 */
public class DeviceNetQualityDto {
    @JsonField(name = "netType")
    private String netType;

    /**
     * The only numeric field; the other five are strings.
     */
    @JsonField(name = "strength")
    private int strength;

    @JsonField(name = "hardwareType")
    private String hardwareType;

    @JsonField(name = "hardwareVers")
    private String hardwareVers;

    @JsonField(name = "softwareType")
    private String softwareType;

    @JsonField(name = "softwareVers")
    private String softwareVers;

    public String getNetType() {
        return netType;
    }

    public int getStrength() {
        return strength;
    }

    public String getHardwareType() {
        return hardwareType;
    }

    public String getHardwareVers() {
        return hardwareVers;
    }

    public String getSoftwareType() {
        return softwareType;
    }

    public String getSoftwareVers() {
        return softwareVers;
    }
}
