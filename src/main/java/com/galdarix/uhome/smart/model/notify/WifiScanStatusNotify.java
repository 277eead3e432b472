/*
 * Carries the Wi-Fi scan's status as a raw integer bound from the status JSON key and passes the
 * notice to a new WifiScanStatusHandler through getNotifyHandler.
 */
package com.galdarix.uhome.smart.model.notify;

import com.galdarix.library.json.annotation.JsonField;
import com.galdarix.uhome.smart.handler.WifiScanStatusHandler;
import com.galdarix.uhome.usdk.base.dispatch.NotifyHandler;
import com.galdarix.uhome.usdk.base.json.BasicNotify;

/**
 * smart_wifi_scan_status_notify: the Wi-Fi scan's status.
 * From: 8 the native layer, 3 the noumenon loop-back.
 */
public class WifiScanStatusNotify extends BasicNotify {
    /**
     * Not mapped to named states here; the handler interprets the number, which is 0 until bound.
     */
    @JsonField(name = "status")
    private int status;

    @JsonField(name = "from")
    private int from;

    @Override
    protected NotifyHandler getNotifyHandler() {
        return new WifiScanStatusHandler();
    }

    public int getStatus() {
        return status;
    }

    public int getFrom() {
        return from;
    }

    @Override
    public String toString() {
        return "WifiScanStatusNotify{status=" + status + ", from=" + from + '}';
    }
}
