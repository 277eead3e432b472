/*
 * Takes a business-data notification, decodes its Base64 text into bytes and forwards devId, type,
 * bytes and source to NotifyDispatcher.notifyDataReceived, then logs it.
 */
package com.galdarix.uhome.smart.handler;

import android.util.Base64;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.uhome.smart.json.notify.BusinessNotify;
import com.galdarix.uhome.usdk.base.dispatch.NotifyHandler;
import com.galdarix.uhome.usdk.base.json.BasicNotify;

public class BusinessDataHandler extends NotifyHandler {
    @Override
    public void onNotify(BasicNotify msg) {
        BusinessNotify notify = (BusinessNotify) msg;
        // NO_WRAP is used for decoding; text that is not valid Base64 makes decode throw
        // IllegalArgumentException before anything is dispatched.
        byte[] binary = Base64.decode(notify.getData().getBytes(), Base64.NO_WRAP);
        NotifyDispatcher.getInstance().notifyDataReceived(notify.getDevId(), notify.getType(), binary, notify.getFrom());
        uSDKLogger.i("notify device business msg: " + notify.toString());
    }

}
