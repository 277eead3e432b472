/*
 * Shared string keys and values for device commands, on/off state and alarm control.
 */
package com.galdarix.uhome.core.devices.base;

public interface BaseCommand {

    /**
     * ON and VALUE_TRUE hold the same string, as do OFF and VALUE_FALSE, so either name compares
     * equal.
     */
    public static final String ON = "true";
    public static final String OFF = "false";

    public static final String VALUE_TRUE = "true";

    public static final String VALUE_FALSE = "false";

    public static final String KEY_GET_ALL_PROPERTY = "getAllProperty";
    public static final String ON_OFF_STATUS = "onOffStatus";

    //    控制报警相关
    public static final String ALARM_CANCEL = "alarmCancel";
    public static final String KEY_STOP_CURRENT_ALARM = "stopCurrentAlarm";
    public static final String KEY_ALARM_QUERY = "getAllAlarm";
}
