/*
 * Lists a device's connection states, ordered from OFFLINE to READY.
 */
package com.galdarix.uhome.updevice.entity;

public enum UpDeviceConnection {
    OFFLINE, DISCONNECTED, CONNECTING, CONNECTED, READY
}
