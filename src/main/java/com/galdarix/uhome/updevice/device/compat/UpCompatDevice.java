package com.galdarix.uhome.updevice.device.compat;

import com.galdarix.uhome.updevice.UpDeviceFactory;
import com.galdarix.uhome.updevice.broker.UpDeviceBroker;
import com.galdarix.uhome.updevice.common.UpDeviceScheduler;
import com.galdarix.uhome.updevice.entity.UpDeviceInfo;

/**
 * The base of the app's own device kinds: each analyses its attributes and alarms into a status
 * and knows how to query and disarm them.
 */
public abstract class UpCompatDevice extends UpCompatEngineDevice {

    public UpCompatDevice(String uniqueId, UpDeviceInfo deviceInfo, UpDeviceBroker broker, UpDeviceFactory factory, UpDeviceScheduler scheduler) {
        super(uniqueId, deviceInfo, broker, factory, scheduler);
    }

    public abstract void disarmCurrentAlarm();

    public abstract void queryDeviceAlarms();

    public abstract void queryDeviceAttributes();
}
