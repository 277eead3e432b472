/*
 * Takes a config-progress notification, casts it to ProgressNotify (any other type throws
 * ClassCastException), forwards its status and source to NotifyDispatcher.notifyRssiChanged, then
 * logs it.
 */
package com.galdarix.uhome.smart.handler;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.uhome.smart.json.notify.ProgressNotify;
import com.galdarix.uhome.usdk.base.dispatch.NotifyHandler;
import com.galdarix.uhome.usdk.base.json.BasicNotify;

public class ConfigProgressHandler extends NotifyHandler {
    @Override
    public void onNotify(BasicNotify msg) {
        ProgressNotify notify = (ProgressNotify) msg;
        NotifyDispatcher.getInstance().notifyRssiChanged(notify.getStatus(), notify.getFrom());
        uSDKLogger.i("notify config progress msg: " + notify.toString());
    }
}
