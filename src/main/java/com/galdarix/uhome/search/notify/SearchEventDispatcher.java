/*
 * Process-wide event bus between the notify handlers and the search services. Each public post
 * method wraps its private notify counterpart in a lambda and hands it to dispatchToMainThread
 * from BaseDispatcher, so listeners run from that dispatch rather than on the caller's stack. The
 * notify methods deliver each event to every registered SearchListener in registration order.
 */
package com.galdarix.uhome.search.notify;

import com.galdarix.uhome.usdk.base.api.DeviceEntity;
import com.galdarix.uhome.usdk.base.dispatch.BaseDispatcher;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SearchEventDispatcher extends BaseDispatcher {

    /**
     * Class initialization of the holder creates INSTANCE exactly once, on the first getInstance
     * call.
     */
    private static class SingletonHolder {
        private static SearchEventDispatcher INSTANCE = new SearchEventDispatcher();
    }

    /**
     * Each notify loop iterates a copy-on-write snapshot, so no locking is needed. A listener
     * added during a dispatch does not receive the event already in progress. This class offers no
     * way to remove a listener.
     */
    private final List<SearchListener> listeners = new CopyOnWriteArrayList<>();

    public static SearchEventDispatcher getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private SearchEventDispatcher() {
    }

    /**
     * Null is ignored, but duplicates are not filtered: a listener added twice receives every
     * event twice.
     */
    public void addListener(SearchListener listener) {
        if (listener != null) {
            this.listeners.add(listener);
        }
    }


    /**
     * The lambda captures the entity reference, not its state. Changes made to the entity before
     * the dispatch runs are what listeners see.
     */
    public void postDeviceUpdate(String module, DeviceEntity deviceInfo) {
        this.dispatchToMainThread(() -> this.notifyDeviceUpdate(module, deviceInfo));
    }

    private void notifyDeviceUpdate(String module, DeviceEntity deviceInfo) {
        for (SearchListener listener : this.listeners) {
            listener.notifyControlDeviceUpdate(module, deviceInfo);
        }
    }

    public void postDeviceDelete(String module, String devId, int reason) {
        this.dispatchToMainThread(() -> this.notifyDeviceDelete(module, devId, reason));
    }

    private void notifyDeviceDelete(String module, String devId, int reason) {
        for (SearchListener listener : this.listeners) {
            listener.notifyControlDeviceDelete(module, devId, reason);
        }
    }

    public void postSmartConfigAck(String devId, int seedId, String uplusId) {
        this.dispatchToMainThread(() -> this.notifySmartConfigAck(devId, seedId, uplusId));
    }

    private void notifySmartConfigAck(String devId, int seedId, String uplusId) {
        for (SearchListener listener : this.listeners) {
            listener.notifySmartConfigAck(devId, seedId, uplusId);
        }
    }

    /**
     * isWifiDirect and triggerConfigurable pass through as ints; BleSearchService treats only the
     * value 1 as true.
     */
    public void postConfigDeviceFound(String devId, String bleDevId, String devName,
                                      int devMainType, int devMinorType, String productCode,
                                      int isWifiDirect, int signal, int triggerConfigurable) {
        this.dispatchToMainThread(() ->
                this.notifyConfigDeviceFound(devId, bleDevId, devName, devMainType, devMinorType,
                        productCode, isWifiDirect, signal, triggerConfigurable));
    }

    private void notifyConfigDeviceFound(String devId, String bleDevId, String devName,
                                         int devMainType, int devMinorType, String productCode,
                                         int isWifiDirect, int signal, int triggerConfigurable) {
        for (SearchListener listener : this.listeners) {
            listener.notifyConfigDeviceFound(devId, bleDevId, devName, devMainType, devMinorType,
                    productCode, isWifiDirect, signal, triggerConfigurable);
        }
    }

    public void postConfigDeviceDelete(String devId, int reason) {
        this.dispatchToMainThread(() -> notifyConfigDeviceDelete(devId, reason));
    }

    private void notifyConfigDeviceDelete(String devId, int reason) {
        for (SearchListener listener : SearchEventDispatcher.this.listeners) {
            listener.notifyConfigDeviceDelete(devId, reason);
        }
    }
}
