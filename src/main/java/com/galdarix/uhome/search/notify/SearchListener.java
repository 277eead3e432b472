/*
 * Lists the callbacks for the search events. Controllable devices arrive as a DeviceEntity, while
 * configurable ones arrive as loose fields.
 */
package com.galdarix.uhome.search.notify;

import com.galdarix.uhome.usdk.base.api.DeviceEntity;

/**
 * The search events SearchEventDispatcher fans out; module is "local" or "ble".
 */
public interface SearchListener {
    void notifyControlDeviceUpdate(String module, DeviceEntity device);

    void notifyControlDeviceDelete(String module, String devId, int reason);

    void notifySmartConfigAck(String devId, int seed, String uplusId);

    /**
     * isWifiDirect and triggerConfigurable are int flags, as in DeviceUpdateNotify, and signal
     * carries rssi.
     */
    void notifyConfigDeviceFound(String devId, String bleDevId, String devName, int devMainType, int devMinorType,
                                 String productCode, int isWifiDirect, int signal, int triggerConfigurable);

    /**
     * Deletes name a device by devId only, with a reason code.
     */
    void notifyConfigDeviceDelete(String devId, int reason);
}
