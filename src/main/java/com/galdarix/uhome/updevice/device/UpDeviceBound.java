/*
 * Reports asynchronously, through RxJava observables, whether the device is bound and what its
 * binding information is, as text.
 */
package com.galdarix.uhome.updevice.device;

import com.galdarix.uhome.updevice.common.UpDeviceResult;

import io.reactivex.Observable;

public interface UpDeviceBound {
    Observable<UpDeviceResult<Boolean>> isBound();
    Observable<UpDeviceResult<String>> getDeviceBindInfo();
}
