package com.galdarix.uhome.updevice.toolkit.usdk;

/**
 * The state of the user's connection to the device cloud.
 */
public enum GatewayConnection {
    CONNECTING, CONNECTED, CONNECT_FAILED, DISCONNECTED
}
