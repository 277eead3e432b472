package com.galdarix.uhome.usdk.api.interfaces;

import com.galdarix.uhome.usdk.api.uSDKErrorConst;

/**
 * Result of an SDK call that returns no data: RET_USDK_OK or the error.
 */
public interface IuSDKCallback {
    void onCallback(uSDKErrorConst result);
}
