/*
 * Mirrors the control layer's four cloud ConnectState values and resolves them from short names;
 * getDescription returns the wrapped state's description.
 */
package com.galdarix.uhome.usdk.api;

import com.galdarix.uhome.control.cloud.api.ConnectState;

public enum uSDKCloudConnectionState {
    CLOUD_CONNECTION_STATE_UNCONNECTED(ConnectState.UNCONNECTED),
    CLOUD_CONNECTION_STATE_CONNECTING(ConnectState.CONNECTING),
    CLOUD_CONNECTION_STATE_CONNECTED(ConnectState.CONNECTED),
    CLOUD_CONNECTION_STATE_CONNECT_FAILED(ConnectState.CONNECT_FAILED);

    private final static String PREFIX = "CLOUD_CONNECTION_STATE_";

    private ConnectState cloudConnectionState;

    private uSDKCloudConnectionState(ConnectState cloudConnectionState) {
        this.cloudConnectionState = cloudConnectionState;
    }

    public String getDescription() {
        return cloudConnectionState.getDescription();
    }

    public static uSDKCloudConnectionState getInstance(String name) {
        // The short name gets the prefix, so CONNECTED becomes CLOUD_CONNECTION_STATE_CONNECTED; a
        // null name becomes CLOUD_CONNECTION_STATE_null, which matches nothing and falls back to
        // UNCONNECTED.
        String fullName = PREFIX + name;
        try {
            return valueOf(fullName);
        } catch (Exception e) {
            return CLOUD_CONNECTION_STATE_UNCONNECTED;
        }
    }

}
