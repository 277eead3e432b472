package com.galdarix.uhome.usdk.api;

/**
 * The path a device is reached through: the LAN, the cloud, the noumenon channel or BLE.
 */
public enum uSDKDeviceNetTypeConst {
    NET_LOCAL("local"),
    NET_REMOTE("remote"),
    NET_NOUMENON("noumenon"),
    NET_BLE("ble");

    private final String value;

    uSDKDeviceNetTypeConst(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
