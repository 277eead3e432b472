/*
 * Keeps extras in a HashMap guarded by the object's own monitor, so every read and write holds the
 * same lock.
 */
package com.galdarix.uhome.updevice.entity.impl;

import com.galdarix.uhome.updevice.entity.UpDeviceExtras;

import java.util.HashMap;
import java.util.Map;

public class DeviceExtras implements UpDeviceExtras {

    private final Map<String, Object> extras = new HashMap<>();

    @Override
    public synchronized int getExtrasCount() {
        return extras.size();
    }

    @Override
    public synchronized Object getExtra(String name) {
        return extras.get(name);
    }

    @Override
    public synchronized void putExtra(String name, Object value) {
        extras.put(name, value);
    }

    @Override
    public synchronized Map<String, Object> getExtras() {
        // Returns a copy, so later puts don't show in it and changes to it don't reach the store.
        return new HashMap<>(extras);
    }

    @Override
    public synchronized void putExtras(Map<String, Object> extras) {
        // A null map is ignored, and keys already present are overwritten by the new values.
        if (extras != null) {
            this.extras.putAll(extras);
        }
    }
}
