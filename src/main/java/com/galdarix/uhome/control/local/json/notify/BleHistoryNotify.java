/*
 * Holds one history record of a BLE device: its position as currentCount out of totalCount, and
 * the record's data string, all filled from JSON. getNotifyHandler returns a new BleNotifyHandler,
 * the same handler type the real-time message uses.
 */
package com.galdarix.uhome.control.local.json.notify;

import com.galdarix.library.json.annotation.JsonField;
import com.galdarix.uhome.control.base.json.notify.BasicDeviceNotify;
import com.galdarix.uhome.control.local.ble.BleNotifyHandler;
import com.galdarix.uhome.usdk.base.dispatch.NotifyHandler;

/**
 * device_ble_history_notify: one record of a BLE device's stored history (Base64), with its place
 * among all of them.
 */
public class BleHistoryNotify extends BasicDeviceNotify {
    /**
     * Matches the currentCount and totalCount of BleDeviceListener.onHistoryData, for example
     * record 3 of 10.
     */
    @JsonField(name = "currentCount")
    private int currentCount;

    @JsonField(name = "totalCount")
    private int totalCount;

    @JsonField(name = "historyData")
    private String historyData;

    public int getCurrentCount() {
        return currentCount;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public String getHistoryData() {
        return historyData;
    }

    @Override
    protected NotifyHandler getNotifyHandler() {
        return new BleNotifyHandler();
    }

    @Override
    public String toString() {
        // historyData is left out, so logs show the record's position but not its content.
        return "BleHistoryNotify{" + super.toString() + ", currentCount=" + currentCount + ", totalCount=" + totalCount + '}';
    }
}
