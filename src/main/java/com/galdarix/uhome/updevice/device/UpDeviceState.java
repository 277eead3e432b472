/*
 * Names the states a device's lifecycle can be in.
 */
package com.galdarix.uhome.updevice.device;

public enum UpDeviceState {
    RELEASED, PREPARING, PREPARED, RELEASING, RELOADING
}
