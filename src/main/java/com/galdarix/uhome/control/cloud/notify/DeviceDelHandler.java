/*
 * Forwards a device deletion with its error number and reason, but only when the module is exactly
 * "cloud".
 */
package com.galdarix.uhome.control.cloud.notify;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.uhome.control.cloud.json.notify.DeviceDelNotify;
import com.galdarix.uhome.usdk.base.dispatch.NotifyHandler;
import com.galdarix.uhome.usdk.base.json.BasicNotify;

public class DeviceDelHandler extends NotifyHandler {

    @Override
    public void onNotify(BasicNotify notify) {
        final DeviceDelNotify deviceDelNotify = (DeviceDelNotify) notify;
        // Case-sensitive match: "Cloud" is dropped here, even though DeviceAddHandler would accept
        // it. A null module also returns, with no dispatch and no log.
        if (!"cloud".equals(deviceDelNotify.getModule())) {
            return;
        }
        CloudNotifyDispatcher.getInstance().notifyDeviceDeleted(deviceDelNotify.getDevId(), deviceDelNotify.getErrNo(),
                deviceDelNotify.getReason());
        // Both errNo and reason are logged as integers, the same values given to onDeviceDeleted.
        uSDKLogger.d("notify cloud device del (deviceId = %s, errNo = %d, reason = %d",
                deviceDelNotify.getDevId(), deviceDelNotify.getErrNo(), deviceDelNotify.getReason());
    }
}
