package com.galdarix.uhome.smart.handler;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.uhome.smart.json.notify.DeviceCloudNotify;
import com.galdarix.uhome.usdk.base.dispatch.NotifyHandler;
import com.galdarix.uhome.usdk.base.json.BasicNotify;

public class DeviceCloudHandler extends NotifyHandler {
    @Override
    public void onNotify(BasicNotify msg) {
        // Only a DeviceCloudNotify may be routed here, or the cast throws. DevId, err, sn and
        // source go to notifyCloudMessage.
        DeviceCloudNotify notify = (DeviceCloudNotify) msg;
        NotifyDispatcher.getInstance().notifyCloudMessage(notify.getDevId(), notify.getErr(), notify.getSn(), notify.getFrom());
        uSDKLogger.i("notify device cloud msg msg: " + notify.toString());
    }
}
