/*
 * Checks whether the device's module needs an OTA update and runs that update, each returning an
 * RxJava observable of a result.
 */
package com.galdarix.uhome.updevice.device;

import com.galdarix.uhome.updevice.common.UpDeviceResult;
import com.galdarix.uhome.updevice.entity.impl.DeviceOtaStatusInfo;

import io.reactivex.Observable;

public interface UpDeviceOta {

    /**
     * 是否模组需要OTA
     */
    Observable<UpDeviceResult<Boolean>> isModuleNeedOta();

    /**
     * 模组OTA
     */
    Observable<UpDeviceResult<DeviceOtaStatusInfo>> moduleOTA();
}
