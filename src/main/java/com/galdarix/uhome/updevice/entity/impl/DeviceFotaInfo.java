/*
 * Holds the immutable result of a firmware check, set once through the constructor. In this class,
 * toString is the only code that reads the fields.
 */
package com.galdarix.uhome.updevice.entity.impl;

/**
 * Whether a device's board needs a firmware update, and to what.
 */
public class DeviceFotaInfo {

    private final boolean needFOTA;
    private final String currentVersion;
    private final String newVersion;
    private final String newVersionDescription;
    private final String model;
    private final int timeoutInterval;

    public DeviceFotaInfo(boolean needFOTA, String currentVersion, String newVersion,
                          String newVersionDescription, String model, int timeoutInterval) {
        this.needFOTA = needFOTA;
        this.currentVersion = currentVersion;
        this.newVersion = newVersion;
        this.newVersionDescription = newVersionDescription;
        this.model = model;
        this.timeoutInterval = timeoutInterval;
    }

    @Override
    public String toString() {
        // Quotes the four string fields, so a null one appears as 'null'. needFOTA and
        // timeoutInterval print without quotes.
        return "DeviceFotaInfo{needFOTA=" + needFOTA + ", currentVersion='" + currentVersion + "', newVersion='" + newVersion
                + "', newVersionDescription='" + newVersionDescription + "', model='" + model + "', timeoutInterval=" + timeoutInterval + "}";
    }
}
