package com.galdarix.library.common.network;

/**
 * Told of every change of the device's network state.
 */
public interface NetworkChangeCallback {
    void onNetworkStateChange(ConnectStatus connectStatus);
}
