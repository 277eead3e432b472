/*
 * Reads a float progress for a module upgrade from JSON and returns a new OtaProgressNotifyHandler
 * from getNotifyHandler. toString adds the progress to the parent's text.
 */
package com.galdarix.uhome.control.local.json.notify;

import com.galdarix.library.json.annotation.JsonField;
import com.galdarix.uhome.control.base.json.notify.BasicDeviceNotify;
import com.galdarix.uhome.control.local.ble.OtaProgressNotifyHandler;
import com.galdarix.uhome.usdk.base.dispatch.NotifyHandler;

/**
 * device_module_ota_progress_notify: how far a device's module upgrade has come, from 0 to 1.
 */
public class ModuleOTAProgressNotify extends BasicDeviceNotify {
    /**
     * A float so that fractions survive, for example 0.25 for a quarter done.
     * BleProgressListener.onProgress takes the same type.
     */
    @JsonField(name = "progress")
    private float progress;

    public float getProgress() {
        return progress;
    }

    @Override
    protected NotifyHandler getNotifyHandler() {
        return new OtaProgressNotifyHandler();
    }

    @Override
    public String toString() {
        return "ModuleOTAProgressNotify{" + super.toString() + ", progress=" + progress + '}';
    }
}
