/*
 * Turns a device state notification's state text into a DeviceStatus with
 * DeviceStatus.getInstance, then hands it, with module, device id and error number, to
 * ControlBaseNotifier for delivery to listeners.
 */
package com.galdarix.uhome.control.base.handler;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.uhome.control.base.api.DeviceStatus;
import com.galdarix.uhome.control.base.json.notify.DeviceStateNotify;
import com.galdarix.uhome.usdk.base.dispatch.NotifyHandler;
import com.galdarix.uhome.usdk.base.json.BasicNotify;

public class StateNotifyHandler extends NotifyHandler {
    @Override
    public void onNotify(final BasicNotify notify) {
        // Any BasicNotify that is not a DeviceStateNotify throws ClassCastException here.
        final DeviceStateNotify msg = (DeviceStateNotify) notify;

        final DeviceStatus deviceStatus = DeviceStatus.getInstance(msg.getState());

        ControlBaseNotifier.getInstance().notifyDevStateChange(msg.getModule(), msg.getDevId(),
                deviceStatus, msg.getErrNo());
        // The log runs after the hand-off to notifyDevStateChange.
        uSDKLogger.d("%s notify device %s state msg %s", msg.getModule(), msg.getDevId(), deviceStatus);

    }
}
