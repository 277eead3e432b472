package com.galdarix.uhome.usdk.api.interfaces;

import com.galdarix.uhome.usdk.api.uSDKErrorConst;

/**
 * Result of reading one attribute of a device: the error (RET_USDK_OK on success) and the value.
 */
public interface IuSDKReadAttributeCallback {
    void onAttributeRead(uSDKErrorConst error, String value);
}
