/*
 * Extends the device control contract with uSDK-specific setup: area and feature options, a client
 * id, and attaching or detaching a single resource of a device. Its constants name the protocol
 * string, configuration keys, release and debug gateway endpoints, and timeout bounds.
 */
package com.galdarix.uhome.updevice.toolkit.usdk;

import com.galdarix.uhome.updevice.common.UpDeviceResult;
import com.galdarix.uhome.updevice.toolkit.UpDeviceToolkit;
import com.galdarix.uhome.updevice.toolkit.usdk.entity.UPDeviceuSDKAreaOptions;
import com.galdarix.uhome.updevice.toolkit.usdk.entity.UPDeviceuSDKFeatureOptions;

import io.reactivex.Observable;

/**
 * 基于uSDK的Wi-Fi设备中控
 */

public interface WifiDeviceToolkit extends UpDeviceToolkit {

    String VERSION = "";

    /**
     * Same string that WifiDeviceHelper.createDeviceBaseInfo writes as the protocol of each device
     * it builds.
     */
    String PROTOCOL = "haier-usdk";

    String KEY_USER_ID = "usdk-user-id";
    String KEY_APP_VERSION = "app-version";
    String KEY_ACCESS_TOKEN = "usdk-access-token";

    String GATEWAY_HOST_RELEASE = "gateway.example";
    int GATEWAY_PORT_RELEASE = 56811;

    String GATEWAY_HOST_DEBUG = "gateway-debug.example";
    int GATEWAY_PORT_DEBUG = 56821;

    /**
     * These repeat the inherited TIMEOUT_MINIMUM, TIMEOUT_DEFAULT and TIMEOUT_MAXIMUM values.
     */
    int TIMEOUT_MIN = 5;
    int TIMEOUT_DEF = 15;
    int TIMEOUT_MAX = 60;

    void setWifiDeviceToolkitAppId(UPDeviceuSDKAreaOptions uSDKAreaOptions, UPDeviceuSDKFeatureOptions uSDKFeatureOptions);


    String getClientId();


    Observable<UpDeviceResult<String>> attachResource(String deviceId, String resourceId);

    Observable<UpDeviceResult<String>> detachResource(String deviceId, String resourceId);

}
