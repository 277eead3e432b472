package com.galdarix.uhome.control.cloud.api;

/**
 * Listens to the cloud session: its state, business and token messages, and the user's devices
 * bound, unbound, added and deleted.
 */
public interface CloudEventListener {
    void onCloudState(ConnectState state, int errNo);

    void onCloudBusiness(String msg);

    void onInvalidToken(String token);

    void onDeviceBind(String token, String deviceId, String typeId);

    void onDeviceUnbind(String token, String deviceId);

    void onDeviceAdded(String deviceId, int online, String uplusId);

    void onDeviceDeleted(String deviceId, int errNo, int reason);
}
