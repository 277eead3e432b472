package com.galdarix.uhome.updevice.device;

import com.galdarix.uhome.updevice.common.UpDeviceResult;

import io.reactivex.n;

/**
 * Queries whether the device is bound, and its binding details as a string.
 */
public interface UpDeviceBound {
    n<UpDeviceResult<Boolean>> isBound();
    n<UpDeviceResult<String>> getDeviceBindInfo();
}
