/*
 * Process-wide single instance that passes BLE configuration progress on to registered listeners.
 * notifyProcess hands each event to the main thread through the dispatcher base class. There,
 * every listener added so far is called in insertion order with the serial number, state and error
 * number.
 */
package com.galdarix.uhome.config.notify;

import com.galdarix.uhome.usdk.base.dispatch.BaseDispatcher;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class BleConfigNotifier extends BaseDispatcher {
	// 观察者容器
	private List<BleConfigProcessListener> listeners;

	private BleConfigNotifier() {
		// With a copy-on-write list, the loop in dispatchProcess walks a snapshot, so addListener
		// from another thread during a dispatch cannot break the iteration.
		listeners = new CopyOnWriteArrayList<BleConfigProcessListener>();
	}

	private static class Holder {
		private static BleConfigNotifier instance = new BleConfigNotifier();
	}

	public static BleConfigNotifier getInstance() {
		return Holder.instance;
	}

	public void addListener(BleConfigProcessListener listener) {
		if (listener != null) {
			listeners.add(listener);
		}
	}

	public void notifyProcess(int sn, int state, int errNo) {
		this.dispatchToMainThread(() -> dispatchProcess(sn, state, errNo));
	}

	private void dispatchProcess(int sn, int state, int errNo) {
		for (BleConfigProcessListener listener : listeners) {
			listener.notifyBleConfigProcess(sn, state, errNo);
		}
	}

}
