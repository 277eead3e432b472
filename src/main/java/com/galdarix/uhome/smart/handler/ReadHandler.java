/*
 * Takes a read notification, casts it to ReadNotify (any other type throws ClassCastException),
 * forwards devId, sn, name and source to NotifyDispatcher.notifyDeviceRead, then logs it.
 */
package com.galdarix.uhome.smart.handler;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.uhome.smart.json.notify.ReadNotify;
import com.galdarix.uhome.usdk.base.dispatch.NotifyHandler;
import com.galdarix.uhome.usdk.base.json.BasicNotify;

public class ReadHandler extends NotifyHandler {
    @Override
    public void onNotify(BasicNotify msg) {
        //读取数据
        ReadNotify notify = (ReadNotify) msg;
        NotifyDispatcher.getInstance().notifyDeviceRead(notify.getDevId(), notify.getSn(), notify.getName(), notify.getFrom());
        uSDKLogger.i("notify device read msg: " + notify.toString());
    }

}
