package com.galdarix.uhome.control.base.api;

import com.galdarix.uhome.usdk.base.api.ErrorConst;

/**
 * Result of asking the cloud for a device token.
 */
public interface DeviceTokenCallback {
    void onDeviceTokenGet(ErrorConst error, String token);
}
