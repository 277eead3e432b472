/*
 * Callback for device change events: onDeviceReport receives one of the distinct int event codes
 * below together with the device concerned, so a listener branches on the code.
 */
package com.galdarix.uhome.updevice.device;

public interface UpDeviceListener {

    int EVENT_ATTACHED = 0x4000;
    int EVENT_BASE_INFO_CHANGE = 0x4001;
    int EVENT_DEVICE_STATE_CHANGE = 0x4002;
    int EVENT_SUB_DEV_LIST_CHANGE = 0x4003;
    int EVENT_CONNECTION_CHANGE = 0x4006;
    int EVENT_ATTRIBUTES_CHANGE = 0x4004;
    int EVENT_DEVICE_CAUTION = 0x4005;
    int EVENT_DEVICE_FOTA_STATUS_CHANGE = 0x4007;
    int EVENT_DEVICE_BLE_REALTIME_DATA = 0x4008;
    int EVENT_DEVICE_BLE_HISTORY_DATA = 0x4009;

    void onDeviceReport(int event, UpDevice device);

}
