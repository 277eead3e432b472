package com.galdarix.uhome.control.base.device;

/**
 * A module service that reads, writes and operates devices for the SDK.
 */
public interface DeviceOperations {
}
