package com.galdarix.uhome.control.base.service;

/**
 * A module service that connects to devices and controls them.
 */
public interface DeviceControl {
}
