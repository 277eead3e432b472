package com.galdarix.uhome.updevice.device;

import com.galdarix.uhome.updevice.common.UpDeviceResult;

import io.reactivex.n;

/**
 * Fetch and cancel of BLE history data, each reported as a string result.
 */
public interface UpDeviceBLE {
    n<UpDeviceResult<String>> fetchBLEHistoryData();

    n<UpDeviceResult<String>> cancelFetchBLEHistoryData();
}
