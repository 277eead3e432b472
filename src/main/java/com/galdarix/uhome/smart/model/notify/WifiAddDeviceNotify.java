/*
 * Reports a device in config mode found by the Wi-Fi scan: its Wi-Fi MAC, SoftAP name and main and
 * middle type codes are bound from JSON keys, and getNotifyHandler sends the notice to a new
 * WifiAddDeviceHandler. Getters are the only way out, and nothing changes the values after
 * binding.
 */
package com.galdarix.uhome.smart.model.notify;

import com.galdarix.library.json.annotation.JsonField;
import com.galdarix.uhome.smart.handler.WifiAddDeviceHandler;
import com.galdarix.uhome.usdk.base.dispatch.NotifyHandler;
import com.galdarix.uhome.usdk.base.json.BasicNotify;

/**
 * smart_wifi_add_device_notify: the Wi-Fi scan found a device in config mode.
 * From: 8 the native layer, 3 the noumenon loop-back.
 */
public class WifiAddDeviceNotify extends BasicNotify {
    @JsonField(name = "wifiMac")
    private String wifiMac;

    @JsonField(name = "softApName")
    private String softApName;

    /**
     * The type codes stay raw ints; they are not mapped to names here and hold 0 until bound.
     */
    @JsonField(name = "mainType")
    private int mainType;

    @JsonField(name = "middleType")
    private int middleType;

    @JsonField(name = "from")
    private int from;

    @Override
    protected NotifyHandler getNotifyHandler() {
        return new WifiAddDeviceHandler();
    }

    public String getWifiMac() {
        return wifiMac;
    }

    public String getSoftApName() {
        return softApName;
    }

    public int getMainType() {
        return mainType;
    }

    public int getMiddleType() {
        return middleType;
    }

    public int getFrom() {
        return from;
    }

    @Override
    public String toString() {
        return "WifiAddDeviceNotify{wifiMac=" + wifiMac + ", softApName=" + softApName + ", mainType=" + mainType + ", middleType=" + middleType + ", from=" + from + '}';
    }
}
