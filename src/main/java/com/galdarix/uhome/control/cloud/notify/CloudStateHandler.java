/*
 * Forwards a cloud connection state and its error number to the listeners through the dispatcher,
 * then logs the notification.
 */
package com.galdarix.uhome.control.cloud.notify;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.uhome.control.cloud.json.notify.CloudStateNotify;
import com.galdarix.uhome.usdk.base.dispatch.NotifyHandler;
import com.galdarix.uhome.usdk.base.json.BasicNotify;

public class CloudStateHandler extends NotifyHandler {

    @Override
    public void onNotify(BasicNotify notify) {
        // A notify of any other type causes a ClassCastException here, before anything is
        // dispatched.
        CloudStateNotify cloudStateNotify = (CloudStateNotify) notify;
        CloudNotifyDispatcher.getInstance().notifyCloudState(cloudStateNotify.getState(), cloudStateNotify.getErrNo());
        uSDKLogger.d("notify cloud state msg %s", cloudStateNotify);
    }
}
