/*
 * Gathers in one listener the per-device events, the device manager's list and binding events, the
 * cloud connection state and the session events. One implementation registered with
 * CallbackDispatcher can therefore hear all of them.
 */
package com.galdarix.uhome.usdk.api.interfaces;

import com.galdarix.uhome.usdk.api.uSDKCloudConnectionState;
import com.galdarix.uhome.usdk.api.uSDKDevice;
import com.galdarix.uhome.usdk.api.uSDKDeviceAlarm;
import com.galdarix.uhome.usdk.api.uSDKDeviceAttribute;
import com.galdarix.uhome.usdk.api.uSDKDeviceStatusConst;

import java.util.ArrayList;
import java.util.List;

/**
 * What CallbackDispatcher hands each of its listeners: the devices' and the manager's events.
 */
public interface INotifyListener {
    void onDeviceAlarm(uSDKDevice device, List<uSDKDeviceAlarm> alarms);

    void onDeviceAttributeChange(uSDKDevice device, List<uSDKDeviceAttribute> attributes);

    void onDeviceOnlineStatusChange(uSDKDevice device, uSDKDeviceStatusConst status, int errorNo);

    void onDevicesAdd(List<uSDKDevice> devices);

    void onDevicesRemove(List<uSDKDevice> devices);

    /**
     * Unlike IuSDKDeviceManagerListener, bind and unbind here carry a house id along with the
     * device id.
     */
    void onDeviceBind(String houseId, String deviceId);

    void onDeviceUnBind(String houseId, String deviceId);

    void onSessionException(String token);

    void onBusinessMessage(String message);

    void onCloudConnectionStateChange(uSDKCloudConnectionState state);

    /**
     * Base info changes arrive as a list of devices, where the single-device listener receives one
     * device.
     */
    void onDeviceBaseInfoChange(List<uSDKDevice> devices);

    void onSubDeviceListChange(uSDKDevice device, ArrayList<uSDKDevice> subDevices);

    void release();
}
