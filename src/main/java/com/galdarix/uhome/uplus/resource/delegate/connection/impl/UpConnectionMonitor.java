/*
 * Reports network state from the platform ConnectivityManager and passes connectivity broadcasts
 * on to registered listeners. Status queries read the active NetworkInfo on every call and keep no
 * cached state. A broadcast receiver for CONNECTIVITY_ACTION is registered when a listener is
 * added, and unregistered when the set becomes empty or is cleared. The receiver field also serves
 * as the registered flag. On each broadcast the current network is queried again, and every
 * listener gets the connected flag together with the NetworkInfo.
 */
package com.galdarix.uhome.uplus.resource.delegate.connection.impl;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.galdarix.uhome.uplus.resource.UpResourceHelper;
import com.galdarix.uhome.uplus.resource.delegate.connection.ConnectionDelegate;

import java.util.LinkedHashSet;
import java.util.Set;

public class UpConnectionMonitor implements ConnectionDelegate {

    private static final String TAG = "UpConnectionMonitor";

    private final Context context;

    /**
     * Guarded by its own monitor. The LinkedHashSet drops duplicate listeners and notifies them in
     * the order they were added.
     */
    private final Set<UpConnectionListener> listeners;

    /**
     * Non-null exactly while registered with the context. registerMonitor and unregisterMonitor
     * test it, so repeated calls do nothing.
     */
    private ConnectionChangeReceiver receiver;

    public UpConnectionMonitor(Context context) {
        this.context = context;
        this.listeners = new LinkedHashSet<>();
    }

    @Override
    public boolean isAvailable() {
        // Available means a network is active and connected, not merely present.
        return isOnline();
    }

    public boolean isOnline() {
        NetworkInfo networkInfo = getActiveNetworkInfo();
        return (networkInfo != null && networkInfo.isConnected());
    }

    public boolean isMobile() {
        return getActiveNetworkType() == ConnectivityManager.TYPE_MOBILE;
    }

    public boolean isWifi() {
        return getActiveNetworkType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * Maps the active network to TYPE_MOBILE or TYPE_WIFI. Any other type, such as ethernet, gives
     * -1, and so does having no active network.
     */
    public int getActiveNetworkType() {
        NetworkInfo networkInfo = getActiveNetworkInfo();
        if (networkInfo != null) {
            switch (networkInfo.getType()) {
                case ConnectivityManager.TYPE_MOBILE:
                    return ConnectivityManager.TYPE_MOBILE;

                case ConnectivityManager.TYPE_WIFI:
                    return ConnectivityManager.TYPE_WIFI;

                default:
                    return -1;
            }
        }
        return -1;
    }

    /**
     * getActiveNetworkInfo needs the ACCESS_NETWORK_STATE permission, and the lint check for it is
     * suppressed here.
     */
    @SuppressLint("MissingPermission")
    public NetworkInfo getActiveNetworkInfo() {
        ConnectivityManager manager = getConnectivityManager(context);
        if (manager == null) {
            return null;
        }
        return manager.getActiveNetworkInfo();
    }

    private ConnectivityManager getConnectivityManager(Context context) {
        return (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public void addConnectionListener(UpConnectionListener listener) {
        if (listener == null) {
            return;
        }
        synchronized (listeners) {
            listeners.add(listener);
            if (!listeners.isEmpty()) {
                registerMonitor();
            }
        }
    }

    public void removeConnectionListener(UpConnectionListener listener) {
        if (listener == null) {
            return;
        }
        synchronized (listeners) {
            listeners.remove(listener);
            if (listeners.isEmpty()) {
                unregisterMonitor();
            }
        }
    }

    public void clearConnectionListeners() {
        synchronized (listeners) {
            listeners.clear();
            unregisterMonitor();
        }
    }

    private void notifyConnectionChanged(Context context) {
        synchronized (listeners) {
            // State is read fresh from the manager rather than from the broadcast intent, so
            // listeners see the network as it is at delivery time, while the listener lock is
            // held.
            NetworkInfo activeNetworkInfo = getActiveNetworkInfo();
            boolean isConnected = activeNetworkInfo != null && activeNetworkInfo.isConnected();
            for (UpConnectionListener listener : listeners) {
                listener.onConnectionChanged(context, isConnected, activeNetworkInfo);
            }
        }
    }

    private void registerMonitor() {
        if (receiver != null) {
            return;
        }
        receiver = new ConnectionChangeReceiver();
        final IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        context.registerReceiver(receiver, filter);
    }

    private void unregisterMonitor() {
        if (receiver == null) {
            return;
        }
        context.unregisterReceiver(receiver);
        receiver = null;
    }

    @Override
    public int getConnectionType() {
        return 0;
    }

    private class ConnectionChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (UpResourceHelper.equals(ConnectivityManager.CONNECTIVITY_ACTION, intent.getAction())) {
                Log.d(TAG, "UpConnectionMonitor.onReceive: intent = " + intent);
                notifyConnectionChanged(context);
            }
        }
    }
}
