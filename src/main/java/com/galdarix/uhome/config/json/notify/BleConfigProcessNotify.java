/*
 * Holds one ble_config_process_notify parsed from the JSON fields sn, state and error.
 * ConfigProtocol.registerBle maps that name to this class, and the notify is routed to a
 * BleConfigProcessHandler.
 */
package com.galdarix.uhome.config.json.notify;

import com.galdarix.library.json.annotation.JsonField;
import com.galdarix.uhome.config.notify.BleConfigProcessHandler;
import com.galdarix.uhome.usdk.base.dispatch.NotifyHandler;
import com.galdarix.uhome.usdk.base.json.BasicNotify;

/**
 * ble_config_process_notify: a BLE config run (its sn) reached a step, with its error.
 */
public class BleConfigProcessNotify extends BasicNotify {
    @JsonField(name = "sn")
    private int sn;

    @JsonField(name = "state")
    private int state;

    @JsonField(name = "error")
    private int error;

    /**
     * Builds a new BleConfigProcessHandler on every call, so a handler never carries anything from
     * one notify to the next.
     */
    @Override
    protected NotifyHandler getNotifyHandler() {
        return new BleConfigProcessHandler();
    }

    public int getSn() {
        return sn;
    }

    public int getState() {
        return state;
    }

    public int getError() {
        return error;
    }

    /**
     * Leaves out super.toString(), so only the three fields declared here appear in the text.
     */
    @Override
    public String toString() {
        return "BleConfigProcessNotify{sn=" + sn + ", state=" + state + ", error=" + error + '}';
    }
}
