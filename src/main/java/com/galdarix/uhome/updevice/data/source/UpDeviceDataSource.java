/*
 * Contract for loading device information as Observables, either the whole list of devices or one
 * device found by id and a second string.
 */
package com.galdarix.uhome.updevice.data.source;

import com.galdarix.uhome.updevice.common.UpDeviceResult;
import com.galdarix.uhome.updevice.entity.UpDeviceInfo;

import io.reactivex.Observable;

import java.util.List;

public interface UpDeviceDataSource {
    /**
     * The forceUpdate flag is passed through unchanged by UpDeviceDataSourceWrapper.
     */
    Observable<UpDeviceResult<List<UpDeviceInfo>>> getDeviceList(boolean forceUpdate);
    Observable<UpDeviceResult<UpDeviceInfo>> getDeviceInfo(String deviceId, String uid);
}
