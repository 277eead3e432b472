/*
 * Gives lazily created singleton access to one monitor, passing the application context to it
 * instead of the caller's context. isNetworkAvailable bypasses the monitor and asks
 * ConnectivityManager directly on every call.
 */
package com.galdarix.library.common.network;

import android.content.Context;

/**
 * Process-wide access to one NetworkMonitor.
 */
public class NetworkMonitorManager {
    private final NetworkMonitor monitor = new NetworkMonitor();

    public static NetworkMonitorManager getInstance() {
        return Holder.INSTANCE;
    }

    private NetworkMonitorManager() {
    }

    public void addObserver(Context context, NetworkChangeCallback callback) {
        monitor.registerListener(context.getApplicationContext(), callback);
    }

    public void removeObserver(Context context, NetworkChangeCallback callback) {
        monitor.unregisterListener(context.getApplicationContext(), callback);
    }

    public boolean isNetworkAvailable(Context context) {
        return ConnectStatus.fromActiveNetwork(context, false).isAvailable();
    }

    /**
     * The instance is created on the first getInstance call, under the JVM's class-initialisation
     * locking.
     */
    private static class Holder {
        private static final NetworkMonitorManager INSTANCE = new NetworkMonitorManager();
    }
}
