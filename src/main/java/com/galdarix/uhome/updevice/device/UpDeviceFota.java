/*
 * Drives the board firmware upgrade: one call queries the available upgrade info, one starts the
 * upgrade and one fetches its status, each returning an RxJava observable of a result. The
 * interface itself enforces no call order.
 */
package com.galdarix.uhome.updevice.device;

import com.galdarix.uhome.updevice.common.UpDeviceResult;
import com.galdarix.uhome.updevice.entity.impl.DeviceFotaInfo;
import com.galdarix.uhome.updevice.entity.impl.DeviceFotaStatusInfo;

import io.reactivex.Observable;

public interface UpDeviceFota {

    /**
     * 底板升级信息
     * @return UpDeviceResult<DeviceFotaInfo>
     */
    Observable<UpDeviceResult<DeviceFotaInfo>> checkBoardFotaInfoSuccess();

    /**
     * 开始底板升级
     * @return UpDeviceResult<String>
     */
    Observable<UpDeviceResult<String>> startBoardFota();

    /**
     * 底板升级状态
     * @return UpDeviceResult<DeviceFotaStatusInfo>
     */
    Observable<UpDeviceResult<DeviceFotaStatusInfo>> fetchBoardFotaStatusSuccess();
}
