/*
 * A device command: a group name and attribute name-value pairs.
 */
package com.galdarix.uhome.updevice.entity;

import java.util.Map;

public interface UpDeviceCommand {
    String groupName();

    Map<String, String> attributes();
}
