/*
 * Turns a device alarm notification into a list of DeviceAlarm values and passes it to the
 * ControlBaseNotifier singleton, which forwards it to every registered listener. onNotify casts
 * the incoming message, maps each parsed Alarm through the converter, logs the result, and passes
 * module, device id and sub-device list through unchanged.
 */
package com.galdarix.uhome.control.base.handler;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.util.CollectionUtil;
import com.galdarix.library.common.util.Converter;
import com.galdarix.uhome.control.base.api.DeviceAlarm;
import com.galdarix.uhome.control.base.json.Alarm;
import com.galdarix.uhome.control.base.json.notify.DeviceAlarmNotify;
import com.galdarix.uhome.usdk.base.dispatch.NotifyHandler;
import com.galdarix.uhome.usdk.base.json.BasicNotify;

import java.util.ArrayList;

public class AlarmNotifyHandler extends NotifyHandler {

    /**
     * Each converted entry copies only the name and value of the parsed Alarm.
     */
    private Converter<Alarm, DeviceAlarm> alarmConverter = alarm -> convertAlarm(alarm);

    private static DeviceAlarm convertAlarm(final Alarm alarm) {
        return new DeviceAlarm(alarm.getName(), alarm.getValue());
    }

    @Override
    public void onNotify(final BasicNotify notify) {
        // Any BasicNotify that is not a DeviceAlarmNotify throws ClassCastException here, before
        // anything is logged or forwarded.
        final DeviceAlarmNotify msg = (DeviceAlarmNotify) notify;
        final ArrayList<DeviceAlarm> list = CollectionUtil.convert(msg.getAlarms(), alarmConverter);
        uSDKLogger.d("notify device %s alarm msg %s", msg.getDevId(), list);
        ControlBaseNotifier.getInstance().notifyDevAlarmChange(msg.getModule(), msg.getDevId(), msg.getSubdeviceList(),
                list);
    }
}
