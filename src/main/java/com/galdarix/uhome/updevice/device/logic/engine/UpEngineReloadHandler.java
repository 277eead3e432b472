/*
 * Declares a reload of the engine's device config whose outcome is emitted as a string result.
 */
package com.galdarix.uhome.updevice.device.logic.engine;

import com.galdarix.uhome.updevice.common.UpDeviceResult;

import io.reactivex.Observable;

interface UpEngineReloadHandler {
    Observable<UpDeviceResult<String>> handleReload();
}
