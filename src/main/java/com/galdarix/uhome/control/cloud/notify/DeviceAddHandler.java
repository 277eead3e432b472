/*
 * Forwards a device-added notification to the listeners, but only when it came from the cloud
 * module. Notifications from any other module are dropped silently, with nothing logged.
 */
package com.galdarix.uhome.control.cloud.notify;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.uhome.control.cloud.json.notify.DeviceAddNotify;
import com.galdarix.uhome.usdk.base.dispatch.NotifyHandler;
import com.galdarix.uhome.usdk.base.json.BasicNotify;

public class DeviceAddHandler extends NotifyHandler {

    @Override
    public void onNotify(BasicNotify notify) {
        DeviceAddNotify deviceAddNotify = (DeviceAddNotify) notify;
        // Case-insensitive match: "Cloud" and "CLOUD" pass, a null module fails and returns.
        // DeviceDelHandler instead uses a case-sensitive comparison.
        if (!"cloud".equalsIgnoreCase(deviceAddNotify.getModule())) {
            return;
        }
        CloudNotifyDispatcher.getInstance().notifyDeviceAdded(deviceAddNotify.getDevId(), deviceAddNotify.getOnline(),
                deviceAddNotify.getUplusId());
        // The online flag is logged with %d because getOnline is passed to notifyDeviceAdded as an
        // int.
        uSDKLogger.d("notify cloud device added (deviceId = %s, online = %d, uplusId = %s",
                deviceAddNotify.getDevId(), deviceAddNotify.getOnline(), deviceAddNotify.getUplusId());
    }
}
