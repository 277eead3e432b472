package com.galdarix.uhome.updevice.toolkit;

/**
 * Told when a toolkit starts or stops.
 */
public interface UpDeviceToolkitListener {
    void onStateChange(String protocol, UpDeviceToolkitState state);
}
