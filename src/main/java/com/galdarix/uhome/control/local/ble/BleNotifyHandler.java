/*
 * Turns Bluetooth notifications into dispatcher calls. For history and real-time notifications,
 * the Base64 payload is decoded into bytes and passed with the device id to BleDeviceDispatcher.
 * Any other notification type is only logged.
 */
package com.galdarix.uhome.control.local.ble;

import android.util.Base64;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.uhome.control.local.json.notify.BleHistoryNotify;
import com.galdarix.uhome.control.local.json.notify.BleRealTimeNotify;
import com.galdarix.uhome.usdk.base.dispatch.NotifyHandler;
import com.galdarix.uhome.usdk.base.json.BasicNotify;

public class BleNotifyHandler extends NotifyHandler {

    @Override
    public void onNotify(BasicNotify notify) {
        uSDKLogger.d("notify ble data", notify);

        if (notify instanceof BleHistoryNotify) {
            BleHistoryNotify historyNotify = (BleHistoryNotify) notify;
            // Base64.decode with DEFAULT throws IllegalArgumentException on a malformed payload,
            // which ends this call before any dispatch.
            BleDeviceDispatcher.getInstance().onHistoryData(historyNotify.getDevId(), historyNotify.getCurrentCount(),
                    historyNotify.getTotalCount(), Base64.decode(historyNotify.getHistoryData(), Base64.DEFAULT));

        } else if (notify instanceof BleRealTimeNotify) {
            BleRealTimeNotify realTimeNotify = (BleRealTimeNotify) notify;
            BleDeviceDispatcher.getInstance().onRealTimeData(realTimeNotify.getDevId(), Base64.decode(realTimeNotify
                    .getRealTimeData(), Base64.DEFAULT));

        } else {
            uSDKLogger.w("BleNotifyHandler with unknown notify " + notify);
        }
    }
}
