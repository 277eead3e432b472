/*
 * Forwards a resource's handle, name and data to the listeners, then logs only the resource name.
 */
package com.galdarix.uhome.control.cloud.notify;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.uhome.control.cloud.json.notify.ResourceDataNotify;
import com.galdarix.uhome.usdk.base.dispatch.NotifyHandler;
import com.galdarix.uhome.usdk.base.json.BasicNotify;

public class ResourceDataHandler extends NotifyHandler {

    @Override
    public void onNotify(BasicNotify notify) {
        ResourceDataNotify resourceDataNotify = (ResourceDataNotify) notify;
        CloudNotifyDispatcher.getInstance().notifyResourceData(resourceDataNotify.getHandle(),
                resourceDataNotify.getResName(), resourceDataNotify.getData());
        // Only the name is logged, so the data payload never reaches the log whatever its size.
        uSDKLogger.d("notify resource %s", resourceDataNotify.getResName());
    }
}
