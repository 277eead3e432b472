/*
 * Takes a bind-wind notification, casts it to BindWindNotify (any other type throws
 * ClassCastException), forwards devId, sn, err and source to NotifyDispatcher.notifyBindWind, then
 * logs it.
 */
package com.galdarix.uhome.smart.handler;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.uhome.smart.json.notify.BindWindNotify;
import com.galdarix.uhome.usdk.base.dispatch.NotifyHandler;
import com.galdarix.uhome.usdk.base.json.BasicNotify;

public class BindWindHandler extends NotifyHandler {
    @Override
    public void onNotify(BasicNotify msg) {
        BindWindNotify notify = (BindWindNotify)msg;
        NotifyDispatcher.getInstance().notifyBindWind(notify.getDevId(), notify.getSn(), notify.getErr(), notify.getFrom());
        uSDKLogger.i("notify device bindwind msg: " + notify.toString());
    }
}
