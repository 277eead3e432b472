package com.galdarix.uhome.usdk.api.interfaces;

/**
 * Hears that a device object was destroyed, so its holder can drop it.
 */
public interface DeviceDelListener {
    void onDeviceDel(String deviceId);
}
