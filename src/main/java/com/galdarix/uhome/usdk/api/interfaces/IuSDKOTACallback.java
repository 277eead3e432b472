package com.galdarix.uhome.usdk.api.interfaces;

import com.galdarix.uhome.control.local.api.uSDKOTAStatusInfo;
import com.galdarix.uhome.usdk.api.uSDKErrorConst;

/**
 * Module upgrade of a device: its progress while it runs, then its result.
 */
public interface IuSDKOTACallback {
    void onCallback(uSDKErrorConst result);

    void progressNotify(uSDKOTAStatusInfo statusInfo);
}
