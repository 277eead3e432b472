/*
 * Builds an immutable snapshot of the network. fromActiveNetwork reads the active connection from
 * ConnectivityManager and the name from NetworkUtils, while the hotspot flag is simply passed in
 * by the caller and never queried here. Since the fields never change, a later network change
 * needs a new snapshot.
 */
package com.galdarix.library.common.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.galdarix.library.common.util.NetworkUtils;

/**
 * The device's network at one moment: whether it is usable, its type
 * (ConnectivityManager.TYPE_*, -1 for none), its id (the Wi-Fi name or the type name) and whether
 * the hotspot is on.
 */
public class ConnectStatus {
    private final boolean available;
    private final int type;
    private final String networkId;
    private final boolean apEnabled;

    private ConnectStatus(boolean available, int type, String networkId, boolean apEnabled) {
        this.available = available;
        this.type = type;
        this.networkId = networkId;
        this.apEnabled = apEnabled;
    }

    public static ConnectStatus fromActiveNetwork(Context context, boolean apEnabled) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager is treated like having no active network, which gives
        // available false and type -1.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        boolean available = info != null && info.isConnected();
        // The name comes from a second, separate lookup of the active network inside NetworkUtils,
        // which returns "" when nothing is connected.
        return new ConnectStatus(available, info == null ? -1 : info.getType(),
                NetworkUtils.getNetworkName(context), apEnabled);
    }

    public boolean isAvailable() {
        return available;
    }

    public int getType() {
        return type;
    }

    public String getNetworkId() {
        return networkId;
    }

    public boolean isApEnabled() {
        return apEnabled;
    }

    @Override
    public String toString() {
        return "ConnectStatus{available=" + available + ", type=" + type + ", networkId='" + networkId
                + "', apEnabled=" + apEnabled + '}';
    }
}
