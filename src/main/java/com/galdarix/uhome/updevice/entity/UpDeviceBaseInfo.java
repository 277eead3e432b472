package com.galdarix.uhome.updevice.entity;

/**
 * Who a device is (protocol and deviceId) and what kind it is.
 */
public interface UpDeviceBaseInfo {
    String protocol();

    String deviceId();

    String typeId();

    String typeName();

    String typeCode();

    String model();

    String prodNo();

    String parentId();

    String subDevNo();

    /**
     * Takes the descriptive fields of the same device; false when it is another device.
     */
    boolean updateBaseInfo(UpDeviceBaseInfo updateBase);
}
