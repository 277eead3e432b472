/*
 * Lists the supported areas, each tied to a fixed integer code from 0 to 3 that getValue returns.
 */
package com.galdarix.uhome.updevice.toolkit.usdk.entity;

public enum UPDeviceuSDKAreaOptions {

    // 中国
    AREA_CHINA(0),
    // 北美洲
    AREA_NORTH_AMERICA(1),
    // 欧洲
    AREA_EUROPE(2),
    // 东南亚
    AREA_SOUTHEAST_ASIA(3),
    ;

    private final int value;

    UPDeviceuSDKAreaOptions(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
