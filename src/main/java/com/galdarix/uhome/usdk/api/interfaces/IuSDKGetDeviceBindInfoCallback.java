package com.galdarix.uhome.usdk.api.interfaces;

import com.galdarix.uhome.usdk.api.uSDKErrorConst;

/**
 * Result of asking a device for its bind information: the error (RET_USDK_OK on success) and the
 * bind information.
 */
public interface IuSDKGetDeviceBindInfoCallback {
    void onDeviceBindInfoGet(uSDKErrorConst error, String bindInfo);
}
