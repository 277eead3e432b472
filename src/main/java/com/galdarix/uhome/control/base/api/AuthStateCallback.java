package com.galdarix.uhome.control.base.api;

import com.galdarix.uhome.usdk.base.api.ErrorConst;

/**
 * Result of asking whether the user is authorized on a device.
 */
public interface AuthStateCallback {
    void onGetDeviceAuthState(ErrorConst error, boolean authorized);
}
