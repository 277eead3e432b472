/*
 * Resolves a device's status from whichever of two status interfaces it implements, checking
 * UpCompatDevice first, and returns OFFLINE when neither applies, the device is null (instanceof
 * is false), or the reported status is null.
 */
package com.galdarix.uhome.uplus.multiscreen.utils;

import com.galdarix.uhome.updevice.device.UpDevice;
import com.galdarix.uhome.updevice.device.compat.UpCompatDevice;
import com.galdarix.uhome.updevice.device.compat.api.UpDeviceStatus;
import com.galdarix.uhome.uplus.multiscreen.device.DeviceStatusInterface;

public class DeviceStatusHelper {
    public static UpDeviceStatus getDeviceStatus(UpDevice device) {
        UpDeviceStatus status = null;
        if (device instanceof UpCompatDevice) {
            status = ((UpCompatDevice) device).getDeviceStatus();
        } else if (device instanceof DeviceStatusInterface) {
            status = ((DeviceStatusInterface) device).getCurrentDeviceStatus();
        }
        return status == null ? UpDeviceStatus.OFFLINE : status;
    }
}
