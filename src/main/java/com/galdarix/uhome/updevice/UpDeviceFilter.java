package com.galdarix.uhome.updevice;

import com.galdarix.uhome.updevice.device.UpDevice;

/**
 * Picks devices from a list.
 */
public interface UpDeviceFilter {

    boolean accept(UpDevice device);

    /**
     * Reads the value a filter compares from a device.
     */
    interface FilterDataProvider<T> {
        T getDataFromDevice(UpDevice device);
    }
}
