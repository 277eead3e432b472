/*
 * The callbacks one device's listener receives, covering the same device events that
 * INotifyListener carries.
 */
package com.galdarix.uhome.usdk.api.interfaces;

import com.galdarix.uhome.usdk.api.uSDKDevice;
import com.galdarix.uhome.usdk.api.uSDKDeviceAlarm;
import com.galdarix.uhome.usdk.api.uSDKDeviceAttribute;
import com.galdarix.uhome.usdk.api.uSDKDeviceStatusConst;

import java.util.ArrayList;
import java.util.List;

/**
 * Hears one device: its alarms, changed attributes, connection state, base information and sub
 * devices.
 */
public interface IuSDKDeviceListener {
    void onDeviceAlarm(uSDKDevice device, List<uSDKDeviceAlarm> alarms);

    void onDeviceAttributeChange(uSDKDevice device, List<uSDKDeviceAttribute> attributes);

    void onDeviceOnlineStatusChange(uSDKDevice device, uSDKDeviceStatusConst status, int errorNo);

    /**
     * Only the device is passed, so the changed base information has to be read from it.
     */
    void onDeviceBaseInfoChange(uSDKDevice device);

    void onSubDeviceListChange(uSDKDevice device, ArrayList<uSDKDevice> subDevices);
}
