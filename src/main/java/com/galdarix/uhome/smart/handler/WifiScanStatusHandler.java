/*
 * Relays a Wi-Fi scan status notification to NotifyDispatcher and logs it; the cast requires the
 * incoming notify to be a WifiScanStatusNotify.
 */
package com.galdarix.uhome.smart.handler;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.uhome.smart.model.notify.WifiScanStatusNotify;
import com.galdarix.uhome.usdk.base.dispatch.NotifyHandler;
import com.galdarix.uhome.usdk.base.json.BasicNotify;

public class WifiScanStatusHandler extends NotifyHandler {
    @Override
    public void onNotify(BasicNotify basicNotify) {
        WifiScanStatusNotify statusInfo = (WifiScanStatusNotify) basicNotify;

        // The status fills the state argument and the from value fills errCode, reaching listeners
        // as onWifiScanStatus.
        NotifyDispatcher.getInstance().notifyDeviceStateChanged(statusInfo.getStatus(),
                statusInfo.getFrom());
        uSDKLogger.i("notify wifi scan status msg: " + statusInfo.toString());
    }
}
