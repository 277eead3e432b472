/*
 * Builds devices through a chain. Registered factories are tried in the order they were appended,
 * then the optional fallback factory, and finally a plain UpCommonDevice, so create never returns
 * null. The factory list and the fallback are guarded by the instance lock, so registration and
 * lookup can run on different threads.
 */
package com.galdarix.uhome.updevice;

import com.galdarix.uhome.updevice.broker.UpDeviceBroker;
import com.galdarix.uhome.updevice.common.UpDeviceScheduler;
import com.galdarix.uhome.updevice.device.UpCommonDevice;
import com.galdarix.uhome.updevice.device.UpDevice;
import com.galdarix.uhome.updevice.entity.UpDeviceInfo;

import java.util.ArrayList;
import java.util.List;

public class UpDeviceCreator implements UpDeviceFactory {

    private final List<UpDeviceFactory> factories = new ArrayList<>();
    private UpDeviceFactory fallbackFactory;

    /**
     * Null factories and ones already registered (compared by equals) are ignored, so each factory
     * appears at most once and keeps its first position.
     */
    synchronized void append(UpDeviceFactory factory) {
        if (factory == null) {
            return;
        }
        if (!factories.contains(factory)) {
            factories.add(factory);
        }
    }

    /**
     * Removing a factory that was never appended has no effect.
     */
    synchronized void remove(UpDeviceFactory factory) {
        factories.remove(factory);
    }

    synchronized void setFallbackFactory(UpDeviceFactory factory) {
        fallbackFactory = factory;
    }

    /**
     * Holds the lock for the whole search, so factories cannot be added or removed mid-iteration.
     * The first non-null result wins and later factories are not called. The factory argument is
     * passed to each candidate unchanged.
     */
    private synchronized UpDevice tryCreate(String deviceId, UpDeviceInfo deviceInfo, UpDeviceBroker broker, UpDeviceFactory factory, UpDeviceScheduler scheduler) {
        UpDevice device = null;
        if (!factories.isEmpty()) {
            for (UpDeviceFactory temp : factories) {
                device = temp.create(deviceId, deviceInfo, broker, factory, scheduler);
                if (device != null) {
                    break;
                }
            }
        }
        // A null fallbackFactory simply skips this step.
        if (device == null && fallbackFactory != null) {
            device = fallbackFactory.create(deviceId, deviceInfo, broker, factory, scheduler);
        }
        return device;
    }

    @Override
    public UpDevice create(String deviceId, UpDeviceInfo deviceInfo, UpDeviceBroker broker, UpDeviceFactory factory, UpDeviceScheduler scheduler) {
        UpDevice real = tryCreate(deviceId, deviceInfo, broker, factory, scheduler);
        // Reached only when no registered factory, and no fallback, produced a device.
        if (real == null) {
            real = new UpCommonDevice(deviceId, deviceInfo, broker, factory, scheduler);
        }
        return real;
    }

}
