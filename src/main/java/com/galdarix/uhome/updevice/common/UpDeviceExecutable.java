/*
 * Contract for running a named action with parameters and getting its result asynchronously.
 */
package com.galdarix.uhome.updevice.common;

import io.reactivex.Observable;

import java.util.Map;

public interface UpDeviceExecutable {
    <ExtraData> Observable<UpDeviceResult<ExtraData>> execute(String action, Map<String, ?> params);
}
