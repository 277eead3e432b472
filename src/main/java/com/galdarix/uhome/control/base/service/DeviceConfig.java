package com.galdarix.uhome.control.base.service;

import com.galdarix.uhome.usdk.base.api.DeviceTypeInfo;
import com.galdarix.uhome.usdk.base.api.ErrorCallback;

/**
 * A module service that configures devices: the gateway a device connects to.
 */
public interface DeviceConfig {
    void trySetDeviceGateway(String devId, String uplusId, String deviceLocalIP, int devicePort,
                             String serverIP, int serverPort, String deviceToken, String deviceSecurity,
                             DeviceTypeInfo deviceType, ErrorCallback cb);
}
