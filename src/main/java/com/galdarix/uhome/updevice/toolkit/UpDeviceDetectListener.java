package com.galdarix.uhome.updevice.toolkit;

import com.galdarix.uhome.updevice.entity.UpDeviceBaseInfo;

import java.util.List;

/**
 * Told when a toolkit finds or loses devices, or its device list changes.
 */
public interface UpDeviceDetectListener {
    void onFind(List<UpDeviceBaseInfo> baseInfoList);

    void onLose(List<UpDeviceBaseInfo> baseInfoList);

    void onDeviceListChanged();
}
