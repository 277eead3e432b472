/*
 * Copies the five trace fields out of a trace callback notification into
 * CloudNotifyDispatcher.notifyCloudTrace, then logs the notification.
 */
package com.galdarix.uhome.control.cloud.notify;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.uhome.control.cloud.json.notify.CloudTraceCbNotify;
import com.galdarix.uhome.usdk.base.dispatch.NotifyHandler;
import com.galdarix.uhome.usdk.base.json.BasicNotify;

public class CloudTraceHandler extends NotifyHandler {
    @Override
    public void onNotify(BasicNotify notify) {
        CloudTraceCbNotify cloudTraceNotify = (CloudTraceCbNotify) notify;
        // The arguments follow the parameter order of onCloudTrace: traceId, bid, bname, sys, then
        // the int code.
        CloudNotifyDispatcher.getInstance().notifyCloudTrace(cloudTraceNotify.getTraceId(), cloudTraceNotify.getBid(),
                cloudTraceNotify.getBname(), cloudTraceNotify.getSys(), cloudTraceNotify.getCode());
        uSDKLogger.d("notify cloud trace cb notify %s", cloudTraceNotify);
    }
}
