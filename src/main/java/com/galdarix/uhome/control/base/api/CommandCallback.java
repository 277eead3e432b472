package com.galdarix.uhome.control.base.api;

import com.galdarix.uhome.usdk.base.api.ErrorConst;

/**
 * Result of asking the cloud for a device's network quality.
 */
public interface CommandCallback {
    void onDeviceNetQualityGet(ErrorConst error, SignalStrength level, int strength);
}
