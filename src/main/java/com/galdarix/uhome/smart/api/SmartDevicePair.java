/*
 * Holds one mutable name/value string pair; SmartDevice passes lists of them to the service and
 * SmartOpRsp carries them as its pair list. Either field may be null.
 */
package com.galdarix.uhome.smart.api;

public class SmartDevicePair {
    private String name;
    private String value;

    public SmartDevicePair(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return "SmartDevicePair{" +
                "mName= " + name +
                ", mValue=" + value +
                '}';
    }
}
