/*
 * Pulls the binding report out of a business-message notification, passes its six fields to
 * CloudNotifyDispatcher.notifyBusinessMsg and logs the whole notification.
 */
package com.galdarix.uhome.control.cloud.notify;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.uhome.control.cloud.json.notify.BusinessMsgNotify;
import com.galdarix.uhome.usdk.base.dispatch.NotifyHandler;
import com.galdarix.uhome.usdk.base.json.BasicNotify;

public class BusinessMsgHandler extends NotifyHandler {
    @Override
    public void onNotify(BasicNotify notify) {
        BusinessMsgNotify businessMsgNotify = (BusinessMsgNotify) notify;
        // Each argument walks getInfo().getBindingReport() again, so if either getter returns null
        // a NullPointerException is thrown before anything is dispatched or logged.
        CloudNotifyDispatcher.getInstance().notifyBusinessMsg(businessMsgNotify.getInfo().getBindingReport().getDev(),
                businessMsgNotify.getInfo().getBindingReport().getUpid(),
                businessMsgNotify.getInfo().getBindingReport().getUpCodeT(),
                businessMsgNotify.getInfo().getBindingReport().getStatus(),
                businessMsgNotify.getInfo().getBindingReport().getErrNo(),
                businessMsgNotify.getInfo().getBindingReport().getBindSn());
        uSDKLogger.d("notify business msg %s", businessMsgNotify);
    }
}
