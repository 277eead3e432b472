/*
 * Parses the alarms list of device_alarm_notify on top of the shared device fields. Every call to
 * getNotifyHandler hands the notify to a new AlarmNotifyHandler.
 */
package com.galdarix.uhome.control.base.json.notify;

import com.galdarix.library.json.annotation.JsonField;
import com.galdarix.uhome.control.base.handler.AlarmNotifyHandler;
import com.galdarix.uhome.control.base.json.Alarm;
import com.galdarix.uhome.usdk.base.dispatch.NotifyHandler;
import java.util.List;

/**
 * device_alarm_notify: the device's current alarms.
 */
public class DeviceAlarmNotify extends BasicDeviceNotify {
    /**
     * Each entry is an Alarm, which adds nothing to Attr, so it is a name and value string pair.
     */
    @JsonField(name = "alarms")
    private List<Alarm> alarms;

    public List<Alarm> getAlarms() {
        return alarms;
    }

    @Override
    protected NotifyHandler getNotifyHandler() {
        return new AlarmNotifyHandler();
    }

    @Override
    public String toString() {
        return "DeviceAlarmNotify{" + super.toString() + ", alarms=" + alarms + '}';
    }
}
