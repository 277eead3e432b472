/*
 * Takes an auth-token notification, casts it to AuthTokenNotify (any other type throws
 * ClassCastException), forwards its st, token and source to NotifyDispatcher.notifyMessage, then
 * logs it.
 */
package com.galdarix.uhome.smart.handler;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.uhome.smart.json.notify.AuthTokenNotify;
import com.galdarix.uhome.usdk.base.dispatch.NotifyHandler;
import com.galdarix.uhome.usdk.base.json.BasicNotify;

public class AuthTokenHandler extends NotifyHandler {
    @Override
    public void onNotify(BasicNotify msg) {
        AuthTokenNotify notify = (AuthTokenNotify) msg;
        NotifyDispatcher.getInstance().notifyMessage(notify.getSt(), notify.getToken(), notify.getFrom());
        uSDKLogger.i("notify device auth token msg: " + notify.toString());
    }
}
