/*
 * Holds one immutable device caution as three strings: its name, value and time. They are fixed at
 * construction, and toString quotes each one, so a null field prints as 'null'.
 */
package com.galdarix.uhome.updevice.entity.impl;

import com.galdarix.uhome.updevice.entity.UpDeviceCaution;

public class DeviceCaution implements UpDeviceCaution {

    private final String name;
    private final String value;
    private final String time;

    public DeviceCaution(String name, String value, String time) {
        this.name = name;
        this.value = value;
        this.time = time;
    }

    @Override
    public String name() {
        return name;
    }

    @Override
    public String value() {
        return value;
    }

    @Override
    public String time() {
        return time;
    }

    @Override
    public String toString() {
        return "DeviceCaution{name='" + name + "', value='" + value + "', time='" + time + "'}";
    }
}
