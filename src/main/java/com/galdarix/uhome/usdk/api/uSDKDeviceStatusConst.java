/*
 * Maps device connection states onto the shared DeviceStatus constants and converts constant
 * names, online flags and ordinals back into one of the five states, falling back to
 * STATUS_UNCONNECT when a name or index lookup fails.
 */
package com.galdarix.uhome.usdk.api;

import com.galdarix.uhome.control.base.api.DeviceStatus;

public enum uSDKDeviceStatusConst {

    /**
     * 设备未连接
     */
    STATUS_UNCONNECT(DeviceStatus.STATUS_UNCONNECT),

    /**
     * 设备超时下线
     */
    STATUS_OFFLINE(DeviceStatus.STATUS_OFFLINE),

    /**
     * 设备连接中
     */
    STATUS_CONNECTING(DeviceStatus.STATUS_CONNECTING),

    /**
     * 设备已连接
     */
    STATUS_CONNECTED(DeviceStatus.STATUS_CONNECTED),

    /**
     * 设备已就绪，（可接受控制命令）
     */
    STATUS_READY(DeviceStatus.STATUS_READY);


    private DeviceStatus statusConst;

    uSDKDeviceStatusConst(DeviceStatus statusConst) {
        this.statusConst = statusConst;
    }

    /**
     * Returns the wrapped DeviceStatus value, which need not equal the enum constant name that
     * getInstance(String) expects.
     */
    public String getValue() {
        return statusConst.getValue();
    }

    public static uSDKDeviceStatusConst getInstance(String statusCode) {
        try {
            // Matches the constant name such as "STATUS_READY"; a null, unknown or differently
            // cased name throws inside valueOf and yields STATUS_UNCONNECT.
            return uSDKDeviceStatusConst.valueOf(statusCode);
        } catch (Exception ex) {
            return STATUS_UNCONNECT;
        }
    }

    /**
     * 当前设备状态是否在线状态
     *
     * @return true ：在线            false：离线
     */
    protected boolean isOnline() {
        return (this == uSDKDeviceStatusConst.STATUS_CONNECTED || this == uSDKDeviceStatusConst.STATUS_READY);
    }

    public static uSDKDeviceStatusConst getInstance(boolean isOnline) {
        // false maps to STATUS_OFFLINE, not to the STATUS_UNCONNECT fallback the other lookups
        // use.
        return (isOnline) ? STATUS_READY : STATUS_OFFLINE;
    }

    /**
     * index从0开始
     *
     * @param index 序数值
     * @return 返回 uSDKDeviceStatusConst 常量
     */
    public static uSDKDeviceStatusConst getInstance(int index) {
        try {
            // Ordinals follow declaration order, 0 STATUS_UNCONNECT through 4 STATUS_READY; an
            // index of 5 or -1 throws and returns STATUS_UNCONNECT.
            return uSDKDeviceStatusConst.values()[index];
        } catch (Exception ex) {
            return STATUS_UNCONNECT;
        }
    }
}
