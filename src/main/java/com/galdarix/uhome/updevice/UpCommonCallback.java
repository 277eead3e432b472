package com.galdarix.uhome.updevice;

import com.galdarix.uhome.updevice.common.UpDeviceResult;

/**
 * Receives the result of an operation.
 */
public interface UpCommonCallback<T> {
    void invoke(UpDeviceResult<T> result);
}
