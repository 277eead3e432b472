/*
 * Receives three kinds of device change, each keyed by module name and device id. Alarm and
 * attribute changes also name the sub devices they concern.
 */
package com.galdarix.uhome.control.base.handler;

import com.galdarix.uhome.control.base.api.DeviceAlarm;
import com.galdarix.uhome.control.base.api.DeviceAttribute2;
import com.galdarix.uhome.control.base.api.DeviceStatus;
import java.util.List;

/**
 * Receives the device changes ControlBaseNotifier hands on.
 */
public interface DeviceNotifier {
    void notifyAlarmChange(String module, String deviceId, List<Integer> subDevList, List<DeviceAlarm> alarms);

    void notifyAttrChange(String module, String deviceId, List<Integer> subDevList, List<DeviceAttribute2> attributes);

    /**
     * A state change carries no sub device list, only the new status and an int error code.
     */
    void notifyStateChange(String module, String deviceId, DeviceStatus status, int errorCode);
}
