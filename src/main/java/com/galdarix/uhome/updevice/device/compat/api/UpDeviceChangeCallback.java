/*
 * Called with the device whose data changed, or which raised an alarm.
 */
package com.galdarix.uhome.updevice.device.compat.api;

import com.galdarix.uhome.updevice.device.UpDevice;

public interface UpDeviceChangeCallback {
    void onDeviceChange(UpDevice device);

    void onDeviceAlarm(UpDevice device);
}
