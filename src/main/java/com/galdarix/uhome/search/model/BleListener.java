package com.galdarix.uhome.search.model;

/**
 * Hears of the configurable (not yet networked) devices a BLE search finds.
 */
public interface BleListener {
    void onDeviceAdd(ConfigurableDeviceInfo device);

    void onDeviceUpdate(ConfigurableDeviceInfo device);

    void onDeviceRemove(ConfigurableDeviceInfo device, int reason);
}
