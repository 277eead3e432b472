package com.galdarix.uhome.usdk.base.api;

/**
 * The kind of device model the native layer is told of when it talks to a device.
 */
public enum DeviceTypeInfo {
    UWT_DEV;

    /** The kind a search notify's "protocol" names, or null for none this SDK knows. */
    public static DeviceTypeInfo parse(String protocol) {
        for (DeviceTypeInfo info : values()) {
            if (info.name().equals(protocol)) {
                return info;
            }
        }
        return null;
    }
}
