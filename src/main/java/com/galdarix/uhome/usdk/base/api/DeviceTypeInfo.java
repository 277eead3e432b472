package com.galdarix.uhome.usdk.base.api;

/**
 * The kind of device model the native layer is told of when it talks to a device.
 */
public enum DeviceTypeInfo {
    UWT_DEV
}
