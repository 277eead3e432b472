package com.galdarix.uhome.control.base.api;

import java.util.HashMap;
import java.util.List;

/**
 * Listens to one control device: its status, alarms, attributes, and its sub device list.
 */
public interface AlarmListener {
    void onStatusChanged(DeviceStatus status, int offlineCode);

    void onAlarmsChanged(List<DeviceAlarm> alarms);

    void onAttributesChanged(HashMap<String, DeviceAttribute2> attributes);

    void onDeviceListChanged(List<AbsControlDevice> devices);
}
