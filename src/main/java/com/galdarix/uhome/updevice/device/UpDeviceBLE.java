/*
 * Contract for starting and cancelling a fetch of a device's BLE history data, with string
 * results.
 */
package com.galdarix.uhome.updevice.device;

import com.galdarix.uhome.updevice.common.UpDeviceResult;

import io.reactivex.Observable;

public interface UpDeviceBLE {
    Observable<UpDeviceResult<String>> fetchBLEHistoryData();

    Observable<UpDeviceResult<String>> cancelFetchBLEHistoryData();
}
