package com.galdarix.uhome.updevice;

import com.galdarix.uhome.updevice.broker.UpDeviceBroker;
import com.galdarix.uhome.updevice.common.UpDeviceScheduler;
import com.galdarix.uhome.updevice.device.UpDevice;
import com.galdarix.uhome.updevice.entity.UpDeviceInfo;

/**
 * Builds the device object for a device info; null when the info is not this factory's kind.
 */
public interface UpDeviceFactory {
    UpDevice create(String uniqueId, UpDeviceInfo deviceInfo, UpDeviceBroker broker, UpDeviceFactory factory, UpDeviceScheduler scheduler);
}
