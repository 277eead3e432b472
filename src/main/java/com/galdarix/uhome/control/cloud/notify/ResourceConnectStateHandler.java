/*
 * Forwards the handle, transaction id and status of a resource connection change to the listeners,
 * then logs the transaction id and status.
 */
package com.galdarix.uhome.control.cloud.notify;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.uhome.control.cloud.json.notify.ResourceConnectStateNotify;
import com.galdarix.uhome.usdk.base.dispatch.NotifyHandler;
import com.galdarix.uhome.usdk.base.json.BasicNotify;

public class ResourceConnectStateHandler extends NotifyHandler {

    @Override
    public void onNotify(BasicNotify notify) {
        // A notify of another type causes a ClassCastException here, before any dispatch.
        ResourceConnectStateNotify connectStateNotify = (ResourceConnectStateNotify) notify;
        CloudNotifyDispatcher.getInstance().notifyResourceConnectState(connectStateNotify.getHandle(), connectStateNotify.getTransId(),
                connectStateNotify.getStatus());
        // Both values are formatted with %s, so the status prints as its plain value; the handle
        // is not logged.
        uSDKLogger.d("notify resource %s connect state %s", connectStateNotify.getTransId(),
                connectStateNotify.getStatus());
    }
}
