/*
 * Reports that the Wi-Fi scan lost a device, identified only by its Wi-Fi MAC from the wifiMac
 * JSON key, and dispatches the notice to a new WifiDelDeviceHandler.
 */
package com.galdarix.uhome.smart.model.notify;

import com.galdarix.library.json.annotation.JsonField;
import com.galdarix.uhome.smart.handler.WifiDelDeviceHandler;
import com.galdarix.uhome.usdk.base.dispatch.NotifyHandler;
import com.galdarix.uhome.usdk.base.json.BasicNotify;

/**
 * smart_wifi_del_device_notify: the Wi-Fi scan lost a device.
 * From: 8 the native layer, 3 the noumenon loop-back.
 */
public class WifiDelDeviceNotify extends BasicNotify {
    /**
     * This is the only device key in the notice, so a handler can match the lost device by MAC
     * alone.
     */
    @JsonField(name = "wifiMac")
    private String wifiMac;

    @JsonField(name = "from")
    private int from;

    @Override
    protected NotifyHandler getNotifyHandler() {
        return new WifiDelDeviceHandler();
    }

    public String getWifiMac() {
        return wifiMac;
    }

    public int getFrom() {
        return from;
    }

    @Override
    public String toString() {
        return "WifiDelDeviceNotify{wifiMac=" + wifiMac + ", from=" + from + '}';
    }
}
