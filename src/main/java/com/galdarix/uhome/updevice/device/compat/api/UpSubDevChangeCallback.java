/*
 * Told about a parent device's sub-devices: the whole list changing, or one sub-device changing or
 * raising an alarm.
 */
package com.galdarix.uhome.updevice.device.compat.api;

import com.galdarix.uhome.updevice.device.UpDevice;

import java.util.List;

public interface UpSubDevChangeCallback {
    void onSubDevListChange(UpDevice parent, List<UpDevice> subDevList);

    void onSubDevChange(UpDevice parent, UpDevice subDevice);

    void onSubDevAlarm(UpDevice parent, UpDevice subDevice);
}
