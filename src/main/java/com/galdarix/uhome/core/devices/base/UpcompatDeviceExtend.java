/*
 * Abstract base for compatible devices that report alarms. Subclasses fill alarmEnumList, and
 * DeviceFactory gives the resource manager to every instance of this type.
 */
package com.galdarix.uhome.core.devices.base;

import com.galdarix.uhome.updevice.UpDeviceFactory;
import com.galdarix.uhome.updevice.broker.UpDeviceBroker;
import com.galdarix.uhome.updevice.common.UpDeviceScheduler;
import com.galdarix.uhome.updevice.device.compat.UpCompatDevice;
import com.galdarix.uhome.updevice.entity.UpDeviceInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 报警扩展类
 * 需要报警的设备需要继承
 */

public abstract class UpcompatDeviceExtend extends UpCompatDevice {
    protected List<String> alarmEnumList = new ArrayList<>();

    public UpcompatDeviceExtend(String deviceId, UpDeviceInfo deviceInfo, UpDeviceBroker broker, UpDeviceFactory factory, UpDeviceScheduler scheduler) {
        super(deviceId, deviceInfo, broker, factory, scheduler);
    }

    /**
     * Returns the live list, not a copy, so changes made by a caller alter the device's own list.
     */
    public List<String> getAlarmEnumList() {
        return alarmEnumList;
    }
}
