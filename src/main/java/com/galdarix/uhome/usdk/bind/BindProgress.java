/*
 * Lists the bind stages reported through IBindCallback.notifyProgress, each paired with a Chinese
 * description that getStateDescription returns.
 */
package com.galdarix.uhome.usdk.bind;

/**
 * 绑定过程中的进度
 */

public enum BindProgress {
    /**
     * 开始连接设备
     */
    CONNECT_DEVICE("连接设备"),
    /**
     * 开始发送配置信息
     */
    SEND_CONFIG_INFO("发送配置信息"),
    /**
     * 绑定设备
     */
    BIND_DEVICE("绑定设备"),

    /**
     * 开始进入组网模式
     */
    START_NETWORKING_MODE("开始进入组网模式"),

    /**
     * 开始组网
     */
    START_NETWORKING("开始组网"),

    /**
     * 开始绑定子机
     */
    START_BIND_SLAVE_DEVICE("开始绑定子机"),
    ;

    private String mStateDescription;

    BindProgress(String description) {
        this.mStateDescription = description;
    }

    public String getStateDescription() {
        return mStateDescription;
    }

}
