/*
 * Takes a local-key notification, Base64-encodes its key and forwards devId, encoded key, len,
 * err, sn and source to NotifyDispatcher.notifyRecordChanged, then logs it.
 */
package com.galdarix.uhome.smart.handler;

import android.util.Base64;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.uhome.smart.json.notify.LocalKeyNotify;
import com.galdarix.uhome.usdk.base.dispatch.NotifyHandler;
import com.galdarix.uhome.usdk.base.json.BasicNotify;

public class LocalKeyHandler extends NotifyHandler {
    @Override
    public void onNotify(BasicNotify msg) {
        LocalKeyNotify notify = (LocalKeyNotify) msg;
        // The key's bytes use the platform default charset, and DEFAULT flags put line breaks into
        // the encoded text, so the dispatched key ends with a newline.
        String key = Base64.encodeToString(notify.getKey().getBytes(), Base64.DEFAULT);
        NotifyDispatcher.getInstance().notifyRecordChanged(notify.getDevId(), key, notify.getLen(),
                notify.getErr(), notify.getSn(), notify.getFrom());
        uSDKLogger.i("notify device get local key msg: " + notify.toString());
    }

}
