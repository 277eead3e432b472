/*
 * Takes a server-connected notification, casts it to ServerConnectNotify (any other type throws
 * ClassCastException), logs success, and passes only its source to
 * NotifyDispatcher.notifyStatusCode.
 */
package com.galdarix.uhome.smart.handler;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.uhome.smart.json.notify.ServerConnectNotify;
import com.galdarix.uhome.usdk.base.dispatch.NotifyHandler;
import com.galdarix.uhome.usdk.base.json.BasicNotify;

public class ServerConnectHandler extends NotifyHandler {
    @Override
    public void onNotify(BasicNotify msg) {
        //server连接成功通知
        ServerConnectNotify notify = (ServerConnectNotify)msg;
        uSDKLogger.i("notify server connect successed!");
        NotifyDispatcher.getInstance().notifyStatusCode(notify.getFrom());
    }

}
