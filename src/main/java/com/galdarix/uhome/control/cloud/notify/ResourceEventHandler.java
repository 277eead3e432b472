/*
 * Passes a resource handle and its event code to the listeners through the dispatcher, then logs
 * the event code.
 */
package com.galdarix.uhome.control.cloud.notify;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.uhome.control.cloud.json.notify.ResourceEventNotify;
import com.galdarix.uhome.usdk.base.dispatch.NotifyHandler;
import com.galdarix.uhome.usdk.base.json.BasicNotify;

public class ResourceEventHandler extends NotifyHandler {

    @Override
    public void onNotify(BasicNotify notify) {
        ResourceEventNotify resourceEventNotify = (ResourceEventNotify) notify;
        // Both values are primitives copied from the notification, so they cannot be null when
        // they reach the listeners.
        CloudNotifyDispatcher.getInstance().notifyResourceEvent(resourceEventNotify.getHandle(), resourceEventNotify.getEvent());
        uSDKLogger.d("notify resource event state %d", resourceEventNotify.getEvent());
    }
}
