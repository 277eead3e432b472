/*
 * Extends a device command with a control timeout and an insertion-ordered map of expected
 * attribute values, filled through the constructor or the put methods.
 */
package com.galdarix.uhome.updevice.device.compat;

import com.galdarix.uhome.updevice.entity.impl.DeviceCommand;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * 用户控制设备命令
 */
@Deprecated
public class UpCompatCommand extends DeviceCommand {

    //控制超时时间
    private int timeout;
    //期待的设备属性值
    private final Map<String, String> expectAttrs = new LinkedHashMap<>();

    /**
     * Leaves timeout at 0 and the expected map empty.
     */
    public UpCompatCommand() {
        super();
    }

    public UpCompatCommand(String groupName, Map<String, String> attributeMap, Map<String, String> expectAttributeMap, int timeout) {
        super(groupName, attributeMap);
        this.timeout = timeout;
        putExpectAttributes(expectAttributeMap);
    }

    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    /**
     * Returns the live map rather than a copy, so a caller's edits change this command.
     */
    public Map<String, String> getExpectAttributes() {
        return expectAttrs;
    }

    public Set<String> getExpectAttrNameSet() {
        return expectAttrs.keySet();
    }

    /**
     * Both name and value must be non-null; a repeated name replaces its earlier value but keeps
     * its original position.
     */
    public void putExpectAttribute(String attrName, String attrValue) {
        if (attrName == null || attrValue == null) {
            throw new NullPointerException("Neither name='" + attrName + "' nor value='" + attrValue + "' could be NULL. ");
        }

        expectAttrs.put(attrName, attrValue);
    }

    /**
     * A null or empty map adds nothing; a null key or value inside it throws partway, leaving
     * earlier entries already stored.
     */
    public void putExpectAttributes(Map<String, String> map) {
        if (map == null || map.isEmpty()) {
            return;
        }
        Set<Map.Entry<String, String>> set = map.entrySet();
        for (Map.Entry<String, String> entry : set) {
            putExpectAttribute(entry.getKey(), entry.getValue());
        }
    }

    @Override
    public String toString() {
        return "UpCompatCommand{" +
                "timeout=" + timeout +
                ", expectAttrs=" + expectAttrs +
                "} " + super.toString();
    }
}
