/*
 * Forwards module OTA progress notifications to BleDeviceDispatcher, which posts the device id and
 * progress to every progress listener.
 */
package com.galdarix.uhome.control.local.ble;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.uhome.control.local.json.notify.ModuleOTAProgressNotify;
import com.galdarix.uhome.usdk.base.dispatch.NotifyHandler;
import com.galdarix.uhome.usdk.base.json.BasicNotify;

public class OtaProgressNotifyHandler extends NotifyHandler {

    @Override
    public void onNotify(BasicNotify notify) {
        uSDKLogger.d("notify ota progress %s", notify);
        // Unchecked cast: a notification of any other type throws ClassCastException.
        ModuleOTAProgressNotify modoleOtaProgressNotify = (ModuleOTAProgressNotify)notify;
        BleDeviceDispatcher.getInstance().notifyProgress(modoleOtaProgressNotify.getDevId(), modoleOtaProgressNotify.getProgress());
    }
}
