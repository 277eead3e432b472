/*
 * Tells every listener that a token was rejected by passing that token through the dispatcher.
 */
package com.galdarix.uhome.control.cloud.notify;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.uhome.control.cloud.json.notify.InvalidTokenNotify;
import com.galdarix.uhome.usdk.base.dispatch.NotifyHandler;
import com.galdarix.uhome.usdk.base.json.BasicNotify;

public class InvalidTokenHandler extends NotifyHandler {

    @Override
    public void onNotify(BasicNotify notify) {
        final InvalidTokenNotify invalidTokenNotify = (InvalidTokenNotify) notify;
        CloudNotifyDispatcher.getInstance().notifyInvalidToken(invalidTokenNotify.getToken());
        // The log records only that the event happened; the token itself is never written.
        uSDKLogger.d("notify invalid token msg");
    }
}
