package com.galdarix.uhome.search.model;

import com.galdarix.uhome.usdk.base.api.DeviceEntity;

/**
 * Hears of the controllable devices a search finds (LAN or BLE), updates them and loses them.
 */
public interface ControlDeviceListener {
    void onDeviceAdd(DeviceEntity device);

    void onDeviceRemove(DeviceEntity device, int reason);

    void onDeviceUpdate(DeviceEntity device);
}
