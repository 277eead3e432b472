/*
 * Callback that receives a device's raw data as bytes together with its command string.
 */
package com.galdarix.uhome.updevice.device;

public interface UpDeviceReceiver {
    void onDataReceived(UpDevice device, String cmd, byte[] data);
}
