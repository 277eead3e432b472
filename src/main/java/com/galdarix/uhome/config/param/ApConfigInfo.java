/*
 * Describes one access point, with its ssid, power value and encryption type, fixed at
 * construction and exposed only through getters. It is Serializable so that lists of it can travel
 * inside a serialized DeviceConfigInfo.
 */
package com.galdarix.uhome.config.param;

import java.io.Serializable;

public class ApConfigInfo implements Serializable {
    private String ssid;

    private int power;

    private EncryptionType encryptionType;

    public ApConfigInfo(String ssid, int power, EncryptionType encryptionType) {
        super();
        this.ssid = ssid;
        this.power = power;
        this.encryptionType = encryptionType;
    }

    public EncryptionType getEncryptionType() {
        return encryptionType;
    }

    public String getSsid() {
        return ssid;
    }

    public int getPower() {
        return power;
    }

    @Override
    public String toString() {
        return "uSDKDeviceConfigInfoAP{" +
                "ssid='" + ssid +
                ", power=" + power +
                ", encryptionType=" + encryptionType +
                '}';
    }
}
