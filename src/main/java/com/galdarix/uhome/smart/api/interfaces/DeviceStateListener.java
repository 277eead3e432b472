package com.galdarix.uhome.smart.api.interfaces;

/**
 * Hears the smart-device service: its cloud state, hosted devices added and removed, and the
 * device auth token.
 */
public interface DeviceStateListener {
    void onCloudState(int state);

    void onDeviceAdd(String deviceId);

    void onDeviceRemove(String deviceId);

    void onAuthToken(int state, String token);
}
