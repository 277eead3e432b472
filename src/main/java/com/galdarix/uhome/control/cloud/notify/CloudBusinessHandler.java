/*
 * Passes the info string of a cloud business notification to every CloudListener through the
 * dispatcher, then logs that string.
 */
package com.galdarix.uhome.control.cloud.notify;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.uhome.control.cloud.json.notify.CloudBusinessNotify;
import com.galdarix.uhome.usdk.base.dispatch.NotifyHandler;
import com.galdarix.uhome.usdk.base.json.BasicNotify;

/**
 * <响应cloud全量开放业务通知消息>
 */
public class CloudBusinessHandler extends NotifyHandler {

    @Override
    public void onNotify(BasicNotify notify) {
        // The cast fails with ClassCastException if a different notify type is registered for this
        // handler.
        CloudBusinessNotify cloudBusinessNotify = (CloudBusinessNotify) notify;
        CloudNotifyDispatcher.getInstance().notifyCloudBusiness(cloudBusinessNotify.getInfo());
        uSDKLogger.d("notify cloud business msg %s", cloudBusinessNotify.getInfo());
    }
}
