/*
 * Delivers logic engine events to the listeners registered for one engine device, turning each
 * engine event code into a device event code first. Listeners live in an insertion-ordered set
 * that is locked on its own monitor for every read and write. notifyLogicEngineEvent logs the
 * event, then hands delivery to the inherited call method. Delivery walks a fresh copy of the
 * listeners, so a listener can add or remove listeners while it is being called back.
 */
package com.galdarix.uhome.updevice.device.logic.engine;

import com.galdarix.uhome.updevice.common.UpDeviceNotifier;
import com.galdarix.uhome.updevice.common.UpDeviceScheduler;
import com.galdarix.uhome.uplus.logic.common.Log;
import com.galdarix.uhome.uplus.logic.engine.LogicEngine;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

class UpEngineReporter extends UpDeviceNotifier {

    /**
     * A LinkedHashSet calls listeners back in the order they registered. A listener added a second
     * time, by equals, is kept only once.
     */
    private final Set<UpEngineDeviceListener> engineDeviceListenerSet = new LinkedHashSet<>();

    private final UpEngineDevice engineDevice;

    UpEngineReporter(UpDeviceScheduler scheduler, UpEngineDevice engineDevice) {
        super(scheduler);
        this.engineDevice = engineDevice;
    }

    /**
     * A null listener is ignored here, and also in remove, so the set never holds null.
     */
    void add(UpEngineDeviceListener engineDeviceListener) {
        if (engineDeviceListener == null) return;
        synchronized (engineDeviceListenerSet) {
            engineDeviceListenerSet.add(engineDeviceListener);
        }
    }

    void remove(UpEngineDeviceListener engineDeviceListener) {
        if (engineDeviceListener == null) return;
        synchronized (engineDeviceListenerSet) {
            engineDeviceListenerSet.remove(engineDeviceListener);
        }
    }

    /**
     * The copy is taken under the lock and returned as a new list. Callers can iterate it without
     * holding the lock, and later changes to the set do not reach it.
     */
    List<UpEngineDeviceListener> getAll() {
        synchronized (engineDeviceListenerSet) {
            return new ArrayList<>(engineDeviceListenerSet);
        }
    }

    void clear() {
        synchronized (engineDeviceListenerSet) {
            engineDeviceListenerSet.clear();
        }
    }

    void notifyLogicEngineEvent(LogicEngine engine, int event) {
        Log.logger().debug("notifyLogicEngineEvent deviceId={},event={}", engine.getDeviceId(), event);
        // The code is translated and the listener copy is taken inside the task, when it runs. Any
        // listener registered by then receives the event.
        this.call(() -> {
            Log.logger().debug("call notifyLogicEngineEvent deviceId={},event={}", engine.getDeviceId(), event);
            int deviceEvent = parseEngineDeviceEvent(event);
            for (UpEngineDeviceListener listener : getAll()) {
                listener.onReport(engineDevice, deviceEvent);
            }
        });
    }

    // Maps a logic engine event code to the matching engine device event code.
    private int parseEngineDeviceEvent(int event) {
        // For example, event 4097 yields 4129 and 4099 yields 4131. Any code not listed, such as 0
        // or 5000, falls to the default and yields 4128.
        switch (event) {
            case 4097:
                return 4129;
            case 4098:
                return 4130;
            case 4099:
                return 4131;
            default:
                return 4128;
        }
    }

}
