package com.galdarix.uhome.usdk.api.interfaces;

import com.galdarix.uhome.usdk.api.uSDKDevice;

/**
 * A device listener that also receives the data of the resources the device is subscribed to.
 */
public interface IuSDKDeviceListenerWithResource extends IuSDKDeviceListener {
    void onReceive(uSDKDevice device, String resource, byte[] data);
}
