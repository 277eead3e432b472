package com.galdarix.uhome.control.base.api;

import com.galdarix.uhome.usdk.base.api.ErrorConst;

/**
 * Result of reading a device's bind information.
 */
public interface BindInfoCallback {
    void onDeviceBindInfoGet(ErrorConst error, String bindInfo);
}
