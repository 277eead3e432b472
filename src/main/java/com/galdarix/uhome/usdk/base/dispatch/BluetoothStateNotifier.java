/*
 * Singleton that fans Bluetooth state changes out to registered BtStateListener objects.
 * dispatchBtState posts the work to the main thread, where a snapshot of the listeners is notified
 * in the order they were added.
 */
package com.galdarix.uhome.usdk.base.dispatch;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 模块名称:蓝牙状态分发器
 * 
 */
public class BluetoothStateNotifier extends BaseDispatcher {
    private final List<BtStateListener> listeners = Collections.synchronizedList(new ArrayList<>());

    private BluetoothStateNotifier() {
    }

    public static BluetoothStateNotifier getInstance() {
        return BluetoothStateNotifierHolder.INSTANCE;
    }

    private static class BluetoothStateNotifierHolder {
        private static BluetoothStateNotifier INSTANCE = new BluetoothStateNotifier();
    }

    public void addListener(BtStateListener listener) {
        if(listener != null) {
            listeners.add(listener);
        }
    }
    public void dispatchBtState(int state) {
        dispatchToMainThread(() -> notifyListeners(state));
    }

    private void notifyListeners(int state) {
        List<BtStateListener> listenerList;
        // A synchronizedList must be locked by hand to be copied or iterated. Copying under the
        // lock keeps callbacks outside it, so a listener can add another without a
        // ConcurrentModificationException.
        synchronized (listeners) {
            listenerList = new ArrayList<>(listeners);
        }

        for (BtStateListener l : listenerList) {
            l.notifyBtStateChanged(state);
        }
    }
}
