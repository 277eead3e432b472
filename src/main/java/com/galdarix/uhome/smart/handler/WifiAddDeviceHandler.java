/*
 * Turns a Wi-Fi add-device notification into a NotifyDispatcher device event, then logs it; the
 * cast throws ClassCastException for any other notify type.
 */
package com.galdarix.uhome.smart.handler;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.uhome.smart.model.notify.WifiAddDeviceNotify;
import com.galdarix.uhome.usdk.base.dispatch.NotifyHandler;
import com.galdarix.uhome.usdk.base.json.BasicNotify;

public class WifiAddDeviceHandler extends NotifyHandler {
    @Override
    public void onNotify(BasicNotify basicNotify) {
        WifiAddDeviceNotify addInfo = (WifiAddDeviceNotify) basicNotify;

        // The MAC fills deviceId, the main and middle types fill the alarmCount and capability
        // slots, and the from value fills errCode.
        NotifyDispatcher.getInstance().notifyDeviceEvent(addInfo.getWifiMac(),
                addInfo.getSoftApName(), addInfo.getMainType(), addInfo.getMiddleType(),
                addInfo.getFrom());
        uSDKLogger.i("notify wifi add device msg: " + addInfo.toString());
    }
}
