package com.galdarix.uhome.updevice.device;

import com.galdarix.uhome.updevice.common.UpDeviceResult;
import com.galdarix.uhome.updevice.entity.impl.DeviceOtaStatusInfo;

import io.reactivex.n;

/**
 * Module OTA: ask whether an upgrade is needed, then run it.
 */
public interface UpDeviceOta {

    /**
     * 是否模组需要OTA
     */
    n<UpDeviceResult<Boolean>> isModuleNeedOta();

    /**
     * 模组OTA
     */
    n<UpDeviceResult<DeviceOtaStatusInfo>> moduleOTA();
}
