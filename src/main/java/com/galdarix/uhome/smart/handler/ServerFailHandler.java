/*
 * Takes a server-failure notification, casts it to ServerFailNotify (any other type throws
 * ClassCastException), logs its cnt, and forwards cnt and source to
 * NotifyDispatcher.notifyErrorCode.
 */
package com.galdarix.uhome.smart.handler;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.uhome.smart.json.notify.ServerFailNotify;
import com.galdarix.uhome.usdk.base.dispatch.NotifyHandler;
import com.galdarix.uhome.usdk.base.json.BasicNotify;

public class ServerFailHandler extends NotifyHandler {
    @Override
    public void onNotify(BasicNotify msg) {
        //server连接失败通知
        ServerFailNotify notify = (ServerFailNotify) msg;
        uSDKLogger.i("notify server connect failed! cnt: %d",notify.getCnt());
        NotifyDispatcher.getInstance().notifyErrorCode(notify.getCnt(), notify.getFrom());
    }

}
