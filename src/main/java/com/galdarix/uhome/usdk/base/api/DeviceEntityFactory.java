package com.galdarix.uhome.usdk.base.api;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps one DeviceEntity per device id, so every object standing for a device shares its state.
 */
public class DeviceEntityFactory {
    private final ConcurrentHashMap<String, DeviceEntity> entities = new ConcurrentHashMap<>();

    private DeviceEntityFactory() {
    }

    public static DeviceEntityFactory getInstance() {
        return Holder.INSTANCE;
    }

    private static class Holder {
        private static final DeviceEntityFactory INSTANCE = new DeviceEntityFactory();
    }

    /**
     * The entity for the id, made on first use; never null.
     */
    public DeviceEntity getDeviceEntity(String devId) {
        return entities.computeIfAbsent(devId, DeviceEntity::new);
    }

    /**
     * The entity for the id, or null when there is none yet.
     */
    public DeviceEntity findEntity(String devId) {
        return devId == null ? null : entities.get(devId);
    }

    public DeviceEntity removeDevice(String devId) {
        return devId == null ? null : entities.remove(devId);
    }

    /** Keeps an entity for the id (the one there is, or a new one). */
    public void addDevice(String devId) {
        getDeviceEntity(devId);
    }

    /** Files the entity under its devId, so that lookups by that id share it. */
    public void register(DeviceEntity entity) {
        entities.put(entity.getDevId(), entity);
    }
}
