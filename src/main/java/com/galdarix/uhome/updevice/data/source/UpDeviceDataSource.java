package com.galdarix.uhome.updevice.data.source;

import com.galdarix.uhome.updevice.common.UpDeviceResult;
import com.galdarix.uhome.updevice.entity.UpDeviceInfo;

import io.reactivex.n;

import java.util.List;

/**
 * Source of device info. UpDeviceDataSourceWrapper delegates to whichever implementation is
 * currently set.
 */
public interface UpDeviceDataSource {
    n<UpDeviceResult<List<UpDeviceInfo>>> getDeviceList(boolean forceUpdate);
    n<UpDeviceResult<UpDeviceInfo>> getDeviceInfo(String deviceId, String uid);
}
