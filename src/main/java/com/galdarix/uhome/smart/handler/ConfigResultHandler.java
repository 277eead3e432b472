/*
 * Takes a config-result notification, casts it to ResultNotify (any other type throws
 * ClassCastException), forwards its result and source to NotifyDispatcher.notifyDeviceFault, then
 * logs it.
 */
package com.galdarix.uhome.smart.handler;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.uhome.smart.json.notify.ResultNotify;
import com.galdarix.uhome.usdk.base.dispatch.NotifyHandler;
import com.galdarix.uhome.usdk.base.json.BasicNotify;

public class ConfigResultHandler extends NotifyHandler {
    @Override
    public void onNotify(BasicNotify msg) {
        ResultNotify notify = (ResultNotify) msg;
        NotifyDispatcher.getInstance().notifyDeviceFault(notify.getResult(), notify.getFrom());
        uSDKLogger.i("notify config result msg: " + notify.toString());
    }
}
