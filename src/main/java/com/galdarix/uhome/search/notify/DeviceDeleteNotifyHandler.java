/*
 * Turns a device-delete notification into a search event. onNotify casts the incoming BasicNotify
 * to DeviceDeleteNotify and forwards its module, devId and reason to
 * SearchEventDispatcher.postDeviceDelete, then logs the message.
 */
package com.galdarix.uhome.search.notify;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.uhome.search.json.notify.DeviceDeleteNotify;
import com.galdarix.uhome.usdk.base.dispatch.NotifyHandler;
import com.galdarix.uhome.usdk.base.json.BasicNotify;

public class DeviceDeleteNotifyHandler extends NotifyHandler {

    @Override
    public void onNotify(BasicNotify msg) {
        DeviceDeleteNotify notify = (DeviceDeleteNotify) msg;
        SearchEventDispatcher.getInstance().postDeviceDelete(notify.getModule(), notify.getDevId(), notify.getReason());
        uSDKLogger.d("SEARCH", "LO", "notify device delete msg %s", new Object[]{notify});
    }
}
