/*
 * Base for actions that target one uSDK device by id. It adds the shared parameter keys and a
 * lookup that turns a missing device into an exception instead of a null.
 */
package com.galdarix.uhome.updevice.toolkit.usdk.action;

import com.galdarix.uhome.updevice.toolkit.usdk.WifiDeviceException;
import com.galdarix.uhome.updevice.toolkit.usdk.WifiDeviceToolkitLog;
import com.galdarix.uhome.usdk.api.uSDKDevice;
import com.galdarix.uhome.usdk.api.uSDKDeviceManager;
import com.galdarix.uhome.usdk.api.uSDKManager;

public abstract class WifiDeviceAction extends WifiToolkitAction {

    public static final String KEY_DEVICE_ID = "usdk-device-id";

    public static final String KEY_APP_VERSION = "app-version";

    WifiDeviceAction(String actionName, uSDKManager manager, uSDKDeviceManager deviceManager) {
        super(actionName, manager, deviceManager);
    }

    /**
     * Resolves the id through the device manager held by WifiToolkitAction. An unknown id throws
     * NotExistsException carrying that id, so callers can use the returned device without a null
     * check.
     */
    uSDKDevice getDevice(String devId) throws WifiDeviceException.NotExistsException {
        uSDKDevice device = getDeviceManager().getDevice(devId);
        if (device == null) {
            WifiDeviceToolkitLog.logger().warn("getDevice() == null, 抛异常 (设备不存在) ");
            throw new WifiDeviceException.NotExistsException(devId);
        }

        return device;
    }
}
