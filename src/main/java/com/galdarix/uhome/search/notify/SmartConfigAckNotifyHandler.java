/*
 * Turns a smart-config acknowledgement into a search event. onNotify casts the message to
 * SmartConfigAckNotify and forwards its devId, seed and uplusId through
 * SearchEventDispatcher.postSmartConfigAck, then logs it.
 */
package com.galdarix.uhome.search.notify;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.uhome.search.json.notify.SmartConfigAckNotify;
import com.galdarix.uhome.usdk.base.dispatch.NotifyHandler;
import com.galdarix.uhome.usdk.base.json.BasicNotify;

public class SmartConfigAckNotifyHandler extends NotifyHandler {

    @Override
    public void onNotify(BasicNotify msg) {
        SmartConfigAckNotify notify = (SmartConfigAckNotify) msg;
        SearchEventDispatcher.getInstance().postSmartConfigAck(notify.getDevId(), notify.getSeed(), notify.getUplusId());
        uSDKLogger.d("SEARCH", "SCK", "notify smartconfig ack %s", new Object[]{notify});
    }
}
