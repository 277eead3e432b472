/*
 * Tracks connectivity and Wi-Fi hotspot broadcasts and passes each derived ConnectStatus to every
 * registered callback. registerListener adds a callback and registers this receiver with the
 * context when the list size becomes exactly one. unregisterListener unregisters it when a removal
 * empties the list. onReceive turns each relevant broadcast into
 * ConnectStatus.fromActiveNetwork(context, hotspotFlag) and hands it to onNetworkStateChange,
 * which stores it as the current status and fans it out. The hotspot flag persists between
 * broadcasts, so a plain connectivity change carries the last known hotspot state.
 */
package com.galdarix.library.common.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.galdarix.library.common.logger.uSDKLogger;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * receive network change(include ap mode) and notify listener
 */
public class NetworkMonitor extends BroadcastReceiver implements NetworkListener {

    /**
     * Last value passed to onNetworkStateChange, and null until the first one arrives.
     */
    private ConnectStatus currentStatus;

    /**
     * Written only by hotspot state broadcasts and read on every broadcast, so connectivity
     * updates reuse the last hotspot state.
     */
    private AtomicBoolean wifiApEnabled = new AtomicBoolean(false);

    /**
     * Copy-on-write so onNetworkStateChange can iterate without the monitor lock while register
     * and unregister change the list.
     */
    private List<NetworkChangeCallback> listeners = new CopyOnWriteArrayList<>();

    @Override
    public synchronized void registerListener(Context context, NetworkChangeCallback listener) {

        if (context == null) {
            uSDKLogger.e("registerNetworkReceiver error context is null");
            return;
        }

        listeners.add(listener);

        // The system registration happens only on the transition to one entry, so later listeners
        // share the existing receiver. The list accepts the same callback twice, and each copy
        // counts toward the size.
        if (listeners.size() == 1) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
            intentFilter.addAction("android.net.wifi.WIFI_AP_STATE_CHANGED");

            context.registerReceiver(this, intentFilter);
        }
    }

    @Override
    public synchronized void unregisterListener(Context context, NetworkChangeCallback listener) {

        if (context == null) {
            uSDKLogger.e("unRegisterNetworkReceiver error context is null");
            return;
        }

        // Removing a callback that is not in the list returns false and leaves the receiver
        // registered.
        if (listeners.remove(listener) && listeners.isEmpty()) {
            context.unregisterReceiver(this);
        }
    }

    @Override
    public void onNetworkStateChange(ConnectStatus connectStatus) {
        // Assigned before the null check, so a null input also clears what getCurrentStatus
        // returns.
        currentStatus = connectStatus;

        if (currentStatus == null) {
            uSDKLogger.e("onNetworkStateChange connectStatus is null");
            return;
        }

        uSDKLogger.d("onNetworkStateChange <%s>", currentStatus.toString());

        if (listeners != null) {
            // Callbacks run on the calling thread, which for broadcasts is the thread onReceive
            // runs on.
            for (NetworkChangeCallback listener : listeners) {
                listener.onNetworkStateChange(currentStatus);
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        uSDKLogger.d("NetworkMonitor onReceive <%s>", intent.getAction());

        if ("android.net.wifi.WIFI_AP_STATE_CHANGED".equals(intent.getAction())) {
            // A missing extra reads as 0, and any state other than 13 or 11 matches neither
            // branch, so such broadcasts change nothing.
            int state = intent.getIntExtra("wifi_state", 0);
            // 13: access point enabled
            if (state == 13) {

                wifiApEnabled.set(true);
                onNetworkStateChange(ConnectStatus.fromActiveNetwork(context, wifiApEnabled.get()));

            // 11: access point disabled
            } else if (state == 11) {

                wifiApEnabled.set(false);
                onNetworkStateChange(ConnectStatus.fromActiveNetwork(context, wifiApEnabled.get()));
            }
        } else if ("android.net.conn.CONNECTIVITY_CHANGE".equals(intent.getAction())) {
            // Connectivity changes keep the hotspot flag as it is and only recompute the status.
            onNetworkStateChange(ConnectStatus.fromActiveNetwork(context, wifiApEnabled.get()));
        }
    }

    @Override
    public ConnectStatus getCurrentStatus() {
        return currentStatus;
    }

}
