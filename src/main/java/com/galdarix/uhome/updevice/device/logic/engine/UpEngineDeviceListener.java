/*
 * Receives reports from an engine device, with the event given as one of the four EVENT codes
 * declared here.
 */
package com.galdarix.uhome.updevice.device.logic.engine;

public interface UpEngineDeviceListener {

    int EVENT_STATE_CHANGE = 4128;

    int EVENT_CONNECTION_CHANGE = 4129;

    int EVENT_ATTRIBUTES_CHANGE = 4130;

    int EVENT_DEVICE_CAUTION = 4131;

    void onReport(UpEngineDevice engineDevice, int event);
}
