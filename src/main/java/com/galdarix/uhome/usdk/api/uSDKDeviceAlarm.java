/*
 * Copies the name and value of a control-layer DeviceAlarm into a new alarm of the uSDK type.
 */
package com.galdarix.uhome.usdk.api;

import com.galdarix.uhome.control.base.api.DeviceAlarm;

public class uSDKDeviceAlarm extends DeviceAlarm {

    public uSDKDeviceAlarm(DeviceAlarm alarm) {
        super(alarm.getName(), alarm.getValue());
    }
}
