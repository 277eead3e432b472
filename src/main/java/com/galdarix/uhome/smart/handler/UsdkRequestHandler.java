/*
 * Takes a uSDK request notification, casts it to UsdkRequestNotify (any other type throws
 * ClassCastException), logs it first, then forwards devId, sn, type and source to
 * NotifyDispatcher.notifyUsdkRequest.
 */
package com.galdarix.uhome.smart.handler;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.uhome.smart.json.notify.UsdkRequestNotify;
import com.galdarix.uhome.usdk.base.dispatch.NotifyHandler;
import com.galdarix.uhome.usdk.base.json.BasicNotify;

public class UsdkRequestHandler extends NotifyHandler {
    @Override
    public void onNotify(BasicNotify msg) {
        UsdkRequestNotify notify = (UsdkRequestNotify)msg;
        uSDKLogger.i("notify usdk req <%s>", notify.toString());
        NotifyDispatcher.getInstance().notifyUsdkRequest(notify.getDevId(), notify.getSn(), notify.getType(), notify.getFrom());
    }

}
