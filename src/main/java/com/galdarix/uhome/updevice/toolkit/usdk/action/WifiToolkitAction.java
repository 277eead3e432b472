/*
 * Holds the uSDK manager and device manager that every toolkit action reaches through its getters,
 * and reads the common timeout parameter.
 */
package com.galdarix.uhome.updevice.toolkit.usdk.action;

import com.galdarix.uhome.updevice.common.UpDeviceAction;
import com.galdarix.uhome.usdk.api.uSDKDeviceManager;
import com.galdarix.uhome.usdk.api.uSDKManager;

import java.util.Map;

public abstract class WifiToolkitAction extends UpDeviceAction {
    // common
    public static final String KEY_TIMEOUT  = "usdk-timeout";

    private final uSDKManager manager;
    private final uSDKDeviceManager deviceManager;

    public WifiToolkitAction(String actionName, uSDKManager manager, uSDKDeviceManager deviceManager) {
        super(actionName);
        this.manager = manager;
        this.deviceManager = deviceManager;
    }

    protected uSDKManager getManager() {
        return this.manager;
    }

    protected uSDKDeviceManager getDeviceManager() {
        return this.deviceManager;
    }

    /**
     * Returns the timeout parameter clamped to the range 5 to 60, or 15 when it is absent. For
     * example, 3 becomes 5, 100 becomes 60 and 20 stays 20.
     */
    protected int getTimeout(Map<String, ?> params) {
        Integer timeout = getParam(params, KEY_TIMEOUT, Integer.class);
        if (timeout == null) {
            timeout = 15;
        } else {
            timeout = Math.max(timeout, 5);
            timeout = Math.min(timeout, 60);
        }

        return timeout;
    }
}
