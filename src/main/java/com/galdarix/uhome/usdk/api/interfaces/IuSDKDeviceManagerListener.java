package com.galdarix.uhome.usdk.api.interfaces;

import com.galdarix.uhome.usdk.api.uSDKCloudConnectionState;
import com.galdarix.uhome.usdk.api.uSDKDevice;

import java.util.List;

/**
 * Hears the device manager: devices bound and unbound, devices added to and removed from its
 * list, and the state of the cloud connection.
 */
public interface IuSDKDeviceManagerListener {
    void onDeviceBind(String deviceId);

    void onDeviceUnBind(String deviceId);

    void onDevicesAdd(List<uSDKDevice> devices);

    void onDevicesRemove(List<uSDKDevice> devices);

    void onCloudConnectionStateChange(uSDKCloudConnectionState state);
}
