package com.galdarix.uhome.updevice.device.logic.engine;

import com.galdarix.uhome.updevice.common.UpDeviceResult;

import io.reactivex.n;

/**
 * Reloads the engine's device config and returns the result.
 */
interface UpEngineReloadHandler {
    n<UpDeviceResult<String>> handleReload();
}
