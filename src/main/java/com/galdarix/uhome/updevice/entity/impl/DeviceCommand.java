/*
 * Holds a device command as an optional group name plus name-value attributes kept in insertion
 * order. Every constructor and put method passes through putAttribute, which rejects a null name
 * or value. The getters and the interface accessors return the internal map and key set
 * themselves, not copies.
 */
package com.galdarix.uhome.updevice.entity.impl;

import com.galdarix.uhome.updevice.entity.UpDeviceCommand;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class DeviceCommand implements UpDeviceCommand {

    private String groupName;

    /**
     * The LinkedHashMap keeps the order in which names were first added. Putting a name that
     * already exists replaces its value but keeps its original position.
     */
    private final Map<String, String> attributes =
            new LinkedHashMap<>();

    public DeviceCommand() {

    }

    public DeviceCommand(String name, String value) {
        putAttribute(name, value);
    }

    public DeviceCommand(String groupName, Map<String, String> attributes) {
        this.setGroupName(groupName);
        putAttributes(attributes);
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    /**
     * This is the internal map, so writes made through it skip putAttribute's null check.
     */
    public Map<String, String> getAttributes() {
        return attributes;
    }

    /**
     * The key set is a live view: removing a name from it also removes that attribute.
     */
    public Set<String> getAttrNameSet() {
        return attributes.keySet();
    }

    public void putAttribute(String name, String value) {
        // The exception message includes both arguments, showing which of them was null.
        if (name == null || value == null) {
            throw new NullPointerException("Neither name='" + name +  "' nor value='" + value + "' could be NULL. ");
        }
        attributes.put(name, value);
    }

    /**
     * A null or empty map does nothing. If an entry has a null key or value, the exception stops
     * the loop, but entries handled before it remain added.
     */
    public void putAttributes(Map<String, String> attrs) {
        if (attrs == null || attrs.isEmpty()) return;
        for (Map.Entry<String, String> entry : attrs.entrySet()) {
            putAttribute(entry.getKey(), entry.getValue());
        }
    }

    @Override
    public String groupName() {
        return this.getGroupName();
    }

    @Override
    public Map<String, String> attributes() {
        return this.getAttributes();
    }

    @Override
    public String toString() {
        return "DeviceCommand{" +
                "groupName='" + groupName + '\'' +
                ", attributes=" + attributes +
                '}';
    }
}
