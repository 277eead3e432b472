/*
 * Takes a cloud-state notification, casts it to CloudStateNotify2 (any other type throws
 * ClassCastException), forwards its state and source to NotifyDispatcher.notifyStateChanged, then
 * logs it.
 */
package com.galdarix.uhome.smart.handler;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.uhome.smart.json.notify.CloudStateNotify2;
import com.galdarix.uhome.usdk.base.dispatch.NotifyHandler;
import com.galdarix.uhome.usdk.base.json.BasicNotify;

public class CloudStateHandler extends NotifyHandler {
    @Override
    public void onNotify(BasicNotify msg) {
        CloudStateNotify2 notify = (CloudStateNotify2) msg;
        NotifyDispatcher.getInstance().notifyStateChanged(notify.getState(), notify.getFrom());
        uSDKLogger.i("notify device cloud d msg: " + notify.toString());
    }

}
