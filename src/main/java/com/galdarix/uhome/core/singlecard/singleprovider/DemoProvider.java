/*
 * Demo provider whose status is a settable value, RUNNING by default, instead of being read from
 * the device. The inherited isAlarm therefore returns true only after setDeviceStatus(ALARM).
 */
package com.galdarix.uhome.core.singlecard.singleprovider;

import android.content.Context;

import com.galdarix.uhome.updevice.device.compat.api.UpDeviceStatus;

/**
 * 一屏一卡示例
 * 要求：
 * 卡片信息以及状态已经存储，上层直接调用即可，控制以及解析等逻辑需要上层处理。
 *
 */
public class DemoProvider extends BaseSingleProvider {
    // 设置状态值
    private UpDeviceStatus deviceStatus = UpDeviceStatus.RUNNING;

    public DemoProvider(Context context) {
        super(context);
    }

    public DemoProvider(Context context, String configName) {
        super(context, configName);

    }

    @Override
    public UpDeviceStatus getDeviceStatus() {
        return deviceStatus;
    }

    public void setDeviceStatus(UpDeviceStatus deviceStatus) {
        this.deviceStatus = deviceStatus;
    }
}
