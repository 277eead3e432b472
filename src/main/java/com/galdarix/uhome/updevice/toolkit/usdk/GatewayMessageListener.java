package com.galdarix.uhome.updevice.toolkit.usdk;

/**
 * Hears devices bound to and unbound from the user, and the cloud connection's state.
 */
public interface GatewayMessageListener {
    void onDeviceBound(String deviceId);

    void onDeviceUnbound(String deviceId);

    void onGatewayConnectionChange(GatewayConnection connection);
}
