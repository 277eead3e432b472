/*
 * Forwards a Wi-Fi delete-device notification to NotifyDispatcher, then logs it; the cast requires
 * a WifiDelDeviceNotify.
 */
package com.galdarix.uhome.smart.handler;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.uhome.smart.model.notify.WifiDelDeviceNotify;
import com.galdarix.uhome.usdk.base.dispatch.NotifyHandler;
import com.galdarix.uhome.usdk.base.json.BasicNotify;

public class WifiDelDeviceHandler extends NotifyHandler {
    @Override
    public void onNotify(BasicNotify basicNotify) {
        WifiDelDeviceNotify delInfo = (WifiDelDeviceNotify) basicNotify;

        // The MAC becomes the deviceName argument and the from value the errCode, so listeners get
        // them through onWifiDeviceDeleted.
        NotifyDispatcher.getInstance().notifyDeviceName(delInfo.getWifiMac(), delInfo.getFrom());
        uSDKLogger.i("notify wifi del device msg: " + delInfo.toString());
    }
}
