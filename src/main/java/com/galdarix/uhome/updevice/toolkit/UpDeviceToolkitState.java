/*
 * States a toolkit passes to UpDeviceToolkitListener.onStateChange.
 */
package com.galdarix.uhome.updevice.toolkit;

public enum UpDeviceToolkitState {
    STARTING, STARTED, STOPPED
}
