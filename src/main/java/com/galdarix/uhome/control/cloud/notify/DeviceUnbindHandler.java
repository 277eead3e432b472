/*
 * Passes the token and device id of an unbind notification to the listeners, then logs only the
 * device id.
 */
package com.galdarix.uhome.control.cloud.notify;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.uhome.control.cloud.json.notify.DeviceUnbindNotify;
import com.galdarix.uhome.usdk.base.dispatch.NotifyHandler;
import com.galdarix.uhome.usdk.base.json.BasicNotify;

public class DeviceUnbindHandler extends NotifyHandler {

    @Override
    public void onNotify(BasicNotify notify) {
        DeviceUnbindNotify deviceUnbindNotify = (DeviceUnbindNotify) notify;
        // The token comes first, matching the parameter order of onDeviceUnbind.
        CloudNotifyDispatcher.getInstance().notifyDeviceUnbind(deviceUnbindNotify.getToken(),
                deviceUnbindNotify.getDevId());
        uSDKLogger.d("notify device unbind msg: devId=%s", deviceUnbindNotify.getDevId());
    }
}
