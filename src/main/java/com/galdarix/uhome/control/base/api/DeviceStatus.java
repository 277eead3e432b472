/*
 * Lists the five connection states with their descriptions, plus lookups by name, by online flag
 * and by index. The name and index lookups fall back to STATUS_UNCONNECT on bad input.
 */
package com.galdarix.uhome.control.base.api;

/**
 * 设备状态定义.
 */
public enum DeviceStatus {

    /**
     * Declaration order matters: getInstance(int) maps 0 to UNCONNECT through 4 to READY.
     */
    STATUS_UNCONNECT("未连接"),
    STATUS_OFFLINE("离线"),
    STATUS_CONNECTING("连接中"),
    STATUS_CONNECTED("连接成功"),
    STATUS_READY("就绪");

    // 设备状态
    private final String info;

    DeviceStatus(String value) {
        info = value;
    }

    /**
     * 获取状态描述.
     *
     * @return 状态描述
     */
    public String getValue() {
        return info;
    }

    /**
     * Only CONNECTED and READY count as online.
     */
    protected static boolean isOnline(DeviceStatus status) {
        switch(status) {
            case STATUS_OFFLINE:
            case STATUS_CONNECTING:
            case STATUS_UNCONNECT:
                return false;
            case STATUS_CONNECTED:
            case STATUS_READY:
                return true;
            default:
                return false;
        }
    }

    /**
     * 获取实例.
     *
     * @param orgin 设备状态
     * @return 实例
     */
    public static DeviceStatus getInstance(String orgin) {

        try {
            // Needs the exact constant name, such as "STATUS_READY"; "ready" or null yields
            // STATUS_UNCONNECT.
            return DeviceStatus.valueOf(orgin);
        } catch (Exception e) {
            return STATUS_UNCONNECT;
        }
    }

    /**
     * 获取实例.
     *
     * @param online 设备状态
     * @return 实例
     */
    public static DeviceStatus getInstance(boolean online) {
        /*
         * 不在线返回离线
         */
        return online ? STATUS_CONNECTED : STATUS_OFFLINE;
    }

    /**
     * 获取实例.
     *
     * @param index 状态索引
     * @return 实例
     */
    public static DeviceStatus getInstance(int index) {
        try {
            // Out-of-range indexes such as -1 or 5 yield STATUS_UNCONNECT.
            return DeviceStatus.values()[index];
        } catch (Exception e) {
            return STATUS_UNCONNECT;
        }
    }
}
