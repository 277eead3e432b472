package com.galdarix.uhome.updevice.entity.impl;

/**
 * One piece of a BLE device's history: which piece of how many, and its bytes.
 */
public class DeviceBleHistoryInfo {

    private final int curCount;
    private final int totalCount;
    private final byte[] data;

    public DeviceBleHistoryInfo(int curCount, int totalCount, byte[] data) {
        this.curCount = curCount;
        this.totalCount = totalCount;
        this.data = data;
    }

    @Override
    public String toString() {
        return "DeviceBleHistoryInfo{curCount=" + curCount + ", totalCount=" + totalCount + ", bytes=" + (data == null ? 0 : data.length) + "}";
    }
}
