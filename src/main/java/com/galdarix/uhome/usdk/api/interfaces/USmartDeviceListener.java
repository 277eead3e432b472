package com.galdarix.uhome.usdk.api.interfaces;

/**
 * Hears the smart-device service: its cloud state, and the hosted devices added and removed.
 */
public interface USmartDeviceListener {
    void onCloudState(int state);

    void onDeviceAdd(String deviceId);

    void onDeviceRemove(String deviceId);
}
