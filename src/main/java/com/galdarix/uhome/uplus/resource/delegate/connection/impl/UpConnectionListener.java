/*
 * Notified with the Android context and network info when connectivity changes.
 */
package com.galdarix.uhome.uplus.resource.delegate.connection.impl;

import android.content.Context;
import android.net.NetworkInfo;

public interface UpConnectionListener {
    void onConnectionChanged(Context context, boolean isConnected, NetworkInfo networkInfo);
}
