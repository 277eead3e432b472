package com.galdarix.uhome.usdk.base.hiwifi;

import java.util.Locale;

/**
 * A device the router reports: its MAC (without colons) and the SSID it announces.
 */
public class HiWifiDevice {
    private String mac;
    private String ssid;

    public HiWifiDevice(String mac, String ssid) {
        this.mac = mac;
        this.ssid = ssid;
    }

    public String getMac() {
        return mac;
    }

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    /**
     * The device id is its MAC in upper case.
     */
    public String getDevId() {
        return mac == null ? null : mac.toUpperCase(Locale.ROOT);
    }

    @Override
    public String toString() {
        return "HiWifiDevice{mac=" + mac + ", ssid=" + ssid + '}';
    }
}
