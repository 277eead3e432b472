/*
 * Forwards the token, device id and type id of a bind notification to the listeners, then logs the
 * device and type ids.
 */
package com.galdarix.uhome.control.cloud.notify;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.uhome.control.cloud.json.notify.DeviceBindNotify;
import com.galdarix.uhome.usdk.base.dispatch.NotifyHandler;
import com.galdarix.uhome.usdk.base.json.BasicNotify;

public class DeviceBindHandler extends NotifyHandler {

    @Override
    public void onNotify(BasicNotify notify) {
        DeviceBindNotify deviceBindNotify = (DeviceBindNotify) notify;
        // The token is passed to listeners but kept out of the log line below.
        CloudNotifyDispatcher.getInstance().notifyDeviceBind(deviceBindNotify.getToken(), deviceBindNotify.getDevId(),
                deviceBindNotify.getTypeId());
        uSDKLogger.d("notify device bind msg: devId=%s typeId=%s", deviceBindNotify.getDevId(),
                deviceBindNotify.getTypeId(), new Object[0]);
    }
}
