package com.galdarix.uhome.smart.handler;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.uhome.smart.json.notify.BindResultNotify;
import com.galdarix.uhome.usdk.base.dispatch.NotifyHandler;
import com.galdarix.uhome.usdk.base.json.BasicNotify;

public class BindResultHandler extends NotifyHandler {
    @Override
    public void onNotify(BasicNotify msg) {
        // Only a BindResultNotify may be routed here, or the cast throws. DevId, sn, result and
        // source go to notifyBindResult.
        BindResultNotify notify = (BindResultNotify) msg;
        NotifyDispatcher.getInstance().notifyBindResult(notify.getDevId(), notify.getSn(), notify.getResult(), notify.getFrom());
        uSDKLogger.i("notify device bind result msg: " + notify.toString());
    }
}
