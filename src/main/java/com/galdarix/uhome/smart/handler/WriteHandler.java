package com.galdarix.uhome.smart.handler;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.uhome.smart.json.notify.WriteNotify;
import com.galdarix.uhome.usdk.base.dispatch.NotifyHandler;
import com.galdarix.uhome.usdk.base.json.BasicNotify;

public class WriteHandler extends NotifyHandler {
    @Override
    public void onNotify(BasicNotify msg) {
        // Only a WriteNotify may be routed here, or the cast throws. The name and value go
        // to notifyDeviceWrite.
        WriteNotify notify = (WriteNotify)msg;
        NotifyDispatcher.getInstance().notifyDeviceWrite
                (notify.getDevId(), notify.getSn(), notify.getName(), notify.getValue(), notify.getFrom());
        uSDKLogger.i("notify device write msg: " + notify.toString());
    }

}
