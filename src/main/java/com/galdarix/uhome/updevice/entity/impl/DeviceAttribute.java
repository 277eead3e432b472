/*
 * Holds one immutable name-value pair behind the UpDeviceAttribute interface. Both strings are set
 * once in the constructor and may be null, which toString prints as null inside the quotes.
 */
package com.galdarix.uhome.updevice.entity.impl;

import com.galdarix.uhome.updevice.entity.UpDeviceAttribute;

public class DeviceAttribute implements UpDeviceAttribute {

    private final String name;
    private final String value;

    public DeviceAttribute(String name, String value) {
        this.name = name;
        this.value = value;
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
    public String toString() {
        return "DeviceAttribute{name='" + name + "', value='" + value + "'}";
    }
}
