/*
 * Holds the real-time data string of a BLE device message and returns a new BleNotifyHandler from
 * getNotifyHandler. It shares that handler type with the history message.
 */
package com.galdarix.uhome.control.local.json.notify;

import com.galdarix.library.json.annotation.JsonField;
import com.galdarix.uhome.control.base.json.notify.BasicDeviceNotify;
import com.galdarix.uhome.control.local.ble.BleNotifyHandler;
import com.galdarix.uhome.usdk.base.dispatch.NotifyHandler;

/**
 * device_ble_realtime_notify: data a BLE device sends as it measures (Base64).
 */
public class BleRealTimeNotify extends BasicDeviceNotify {
    /**
     * Text that must be decoded to fit the byte[] data parameter of
     * BleDeviceListener.onRealTimeData.
     */
    @JsonField(name = "realTimeData")
    private String realTimeData;

    public String getRealTimeData() {
        return realTimeData;
    }

    @Override
    protected NotifyHandler getNotifyHandler() {
        return new BleNotifyHandler();
    }
}
