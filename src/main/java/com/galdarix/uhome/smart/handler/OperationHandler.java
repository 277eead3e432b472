package com.galdarix.uhome.smart.handler;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.uhome.smart.json.notify.OperationNotify;
import com.galdarix.uhome.usdk.base.dispatch.NotifyHandler;
import com.galdarix.uhome.usdk.base.json.BasicNotify;

public class OperationHandler extends NotifyHandler {
    @Override
    public void onNotify(BasicNotify msg) {
        // Only an OperationNotify may be routed here, or the cast throws. The op name and args go
        // to notifyDeviceOp.
        OperationNotify notify = (OperationNotify) msg;
        NotifyDispatcher.getInstance().notifyDeviceOp
                (notify.getDevId(), notify.getSn(), notify.getOp(), notify.getArgs(), notify.getFrom());
        uSDKLogger.i("notify device operation msg: " + notify.toString());
    }

}
