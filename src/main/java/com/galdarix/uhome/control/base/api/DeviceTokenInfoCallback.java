package com.galdarix.uhome.control.base.api;

import com.galdarix.uhome.control.base.json.DeviceTokenInfo;
import com.galdarix.uhome.usdk.base.api.ErrorConst;

/**
 * Result of asking the cloud for the user's device tokens.
 */
public interface DeviceTokenInfoCallback {
    void onDeviceTokenInfoList(ErrorConst error, DeviceTokenInfo[] tokens);
}
