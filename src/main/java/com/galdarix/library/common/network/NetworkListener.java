package com.galdarix.library.common.network;

import android.content.Context;

/**
 * Watches the network and hands each change to its registered callbacks.
 */
public interface NetworkListener {
    void registerListener(Context context, NetworkChangeCallback listener);

    void unregisterListener(Context context, NetworkChangeCallback listener);

    void onNetworkStateChange(ConnectStatus connectStatus);

    ConnectStatus getCurrentStatus();
}
