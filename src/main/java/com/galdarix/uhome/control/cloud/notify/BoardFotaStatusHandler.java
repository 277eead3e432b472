/*
 * Turns a board firmware-update status notification into a call on the shared
 * CloudNotifyDispatcher, then logs it.
 */
package com.galdarix.uhome.control.cloud.notify;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.uhome.control.cloud.json.notify.BoardFOTAStatusNotify;
import com.galdarix.uhome.usdk.base.dispatch.NotifyHandler;
import com.galdarix.uhome.usdk.base.json.BasicNotify;

public class BoardFotaStatusHandler extends NotifyHandler {

    @Override
    public void onNotify(BasicNotify notify) {
        // The cast throws ClassCastException if any other notify type is routed to this handler.
        BoardFOTAStatusNotify fotaStatusNotify = (BoardFOTAStatusNotify) notify;
        // The dispatcher only queues delivery, so listeners may not have run yet when the log line
        // below is written.
        CloudNotifyDispatcher.getInstance().notifyFotaStatus(fotaStatusNotify.getDevId(), fotaStatusNotify.getErrNum(), fotaStatusNotify.getStatus());
        uSDKLogger.d("notify fota status msg %s", fotaStatusNotify);
    }
}
