/*
 * Handles a Bluetooth state notification by passing its state to BluetoothStateNotifier, which
 * delivers it to listeners on the main thread.
 */
package com.galdarix.uhome.usdk.base.dispatch;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.uhome.usdk.base.json.BasicNotify;
import com.galdarix.uhome.usdk.base.json.notify.BluetoothStateChangedNotify;

/**
 * 模块名称:蓝牙状态处理器
 *
 */
public class BluetoothStateHandler extends NotifyHandler {
    @Override
    public void onNotify(BasicNotify notify) {
        // The cast assumes only BluetoothStateChangedNotify instances are routed here; any other
        // type throws ClassCastException.
        BluetoothStateChangedNotify btNotify = (BluetoothStateChangedNotify)notify;
        BluetoothStateNotifier.getInstance().dispatchBtState(btNotify.getState());
        uSDKLogger.d("notify bt state change %s", btNotify);
    }
}
