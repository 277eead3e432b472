/*
 * Receives native BLE configuration progress notifications, logs them, and forwards the serial
 * number, state and error number to BleConfigNotifier, which delivers them to listeners on the
 * main thread.
 */
package com.galdarix.uhome.config.notify;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.uhome.config.json.notify.BleConfigProcessNotify;
import com.galdarix.uhome.usdk.base.dispatch.NotifyHandler;
import com.galdarix.uhome.usdk.base.json.BasicNotify;

public class BleConfigProcessHandler extends NotifyHandler {

	@Override
	public void onNotify(BasicNotify event) {
		// The cast expects a BleConfigProcessNotify; any other BasicNotify subtype makes it throw
		// ClassCastException.
		BleConfigProcessNotify notify = (BleConfigProcessNotify) event;
		int sn = notify.getSn();
		int state = notify.getState();
		int errNo = notify.getError();
		uSDKLogger.d("CFG&BD", "BLE", "ble notify config process msg %s", new Object[]{notify});
		BleConfigNotifier.getInstance().notifyProcess(sn, state, errNo);
	}	
}
