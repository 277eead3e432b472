/*
 * Holds the in-memory snapshot of one device: its info object, state, connection, attributes keyed
 * by name, cautions, FOTA status, BLE data, parent and sub-devices keyed by sub-device number.
 * Callers read through the UpDeviceStore methods, and same-package code updates the cache through
 * the package-private setters, clear methods and reset. State, connection and parent are held in
 * atomic references. Each of the attribute map, caution list and sub-device map is guarded by
 * locking on that collection, and its getter returns a copy that callers can iterate without
 * holding the lock.
 */
package com.galdarix.uhome.updevice.device;

import com.galdarix.uhome.updevice.common.UpDeviceHelper;
import com.galdarix.uhome.updevice.entity.UpDeviceAttribute;
import com.galdarix.uhome.updevice.entity.UpDeviceBaseInfo;
import com.galdarix.uhome.updevice.entity.UpDeviceCaution;
import com.galdarix.uhome.updevice.entity.UpDeviceConnection;
import com.galdarix.uhome.updevice.entity.UpDeviceFotaStatusInfo;
import com.galdarix.uhome.updevice.entity.UpDeviceInfo;
import com.galdarix.uhome.updevice.entity.impl.DeviceBleHistoryInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

class UpDeviceCache implements UpDeviceStore {

    /**
     * The same object is kept for the cache's whole life; updateBaseInfo changes it in place
     * rather than replacing it.
     */
    private final UpDeviceInfo deviceInfo;

    private final AtomicReference<UpDeviceState> stateRef;
    private final AtomicReference<UpDeviceConnection> connectionRef;
    private final Map<String, UpDeviceAttribute> attributeMap;
    private final List<UpDeviceCaution> cautionList;
    /**
     * These plain fields use no atomics or locks; each setter just replaces the reference.
     */
    private DeviceBleHistoryInfo bleHistoryInfo;
    private byte[] bleRealtimeData;
    private UpDeviceFotaStatusInfo fotaStatusInfo;
    private final AtomicReference<UpDevice> parentRef;
    private final Map<String, UpDevice> subDevMap;


    /**
     * A new cache starts RELEASED and OFFLINE, with no attributes, cautions, parent or
     * sub-devices.
     */
    UpDeviceCache(UpDeviceInfo deviceInfo) {
        this(deviceInfo, UpDeviceState.RELEASED);
    }

    /**
     * Each collection is created here and never reassigned, so the lock objects stay the same for
     * the cache's life.
     */
    UpDeviceCache(UpDeviceInfo deviceInfo, UpDeviceState state) {
        this.deviceInfo = deviceInfo;
        stateRef = new AtomicReference<>(state);
        connectionRef = new AtomicReference<>(UpDeviceConnection.OFFLINE);
        attributeMap = new HashMap<>();
        cautionList = new ArrayList<>();
        parentRef = new AtomicReference<>();
        subDevMap = new HashMap<>();
    }

    @Override
    public UpDeviceState getState() {
        return stateRef.get();
    }

    void setState(UpDeviceState state) {
        // A null state falls back to RELEASED, so this setter never stores null.
        stateRef.set(state != null ? state : UpDeviceState.RELEASED);
    }

    @Override
    public UpDeviceInfo getInfo() {
        return deviceInfo;
    }

    public void updateBaseInfo(UpDeviceBaseInfo deviceBaseInfo){
         deviceInfo.updateBaseInfo(deviceBaseInfo);
    }

    @Override
    public UpDeviceConnection getConnection() {
        return connectionRef.get();
    }

    void setConnection(UpDeviceConnection connection) {
        // Unlike setState, this setter stores a null connection as given.
        connectionRef.set(connection);
    }

    @Override
    public List<UpDeviceAttribute> getAttributeList() {
        synchronized(attributeMap){
            // Returns a copy in the map's unspecified order; later updates do not change a list
            // that was already returned.
            return new ArrayList<>(attributeMap.values());
        }
    }

    void clearAttributeList() {
        synchronized (attributeMap){
            attributeMap.clear();
        }
    }

    /**
     * Merges rather than replaces. Each non-null attribute with a non-blank name overwrites any
     * stored attribute of that name, and names absent from the input stay, so stored {a, b} plus
     * input {b', c} gives {a, b', c}. Null or empty input does nothing.
     */
    void setAttributeList(Collection<UpDeviceAttribute> attributes) {
        if(attributes == null || attributes.isEmpty()){
            return;
        }
        synchronized(attributeMap) {
            for (UpDeviceAttribute attribute : attributes) {
                if (attribute == null || UpDeviceHelper.isBlank(attribute.name())) {
                    continue;
                }
                attributeMap.put(attribute.name(), attribute);
            }
        }
    }

    @Override
    public UpDeviceAttribute getAttributeByName(String name) {
        // Blank names are never stored as keys, so they return null without taking the lock.
        if(UpDeviceHelper.isBlank(name)){
            return null;
        }
        synchronized (attributeMap){
            return attributeMap.get(name);
        }
    }


    /**
     * Single-attribute form of setAttributeList; it skips null attributes and blank names in the
     * same way.
     */
    void putAttribute(UpDeviceAttribute attribute) {
        if(attribute == null || UpDeviceHelper.isBlank(attribute.name())){
            return;
        }
        synchronized (attributeMap){
            attributeMap.put(attribute.name(), attribute);
        }
    }

    @Override
    public List<UpDeviceCaution> getCautionList() {
        synchronized (cautionList){
            return new ArrayList<>(cautionList);
        }
    }

    void clearCautionList() {
        synchronized (cautionList){
            cautionList.clear();
        }
    }

    /**
     * Replaces the whole list, unlike setAttributeList. Null or empty input returns early and
     * keeps the old cautions. The clear and the refill happen under one lock, so readers see
     * either the old or the new list.
     */
    void setCautionList(Collection<UpDeviceCaution> cautions) {
        if(cautions == null || cautions.isEmpty()){
            return;
        }
        synchronized (cautionList){
            clearCautionList();
            for(UpDeviceCaution caution : cautions){
                if(caution == null){
                    continue;
                }
                cautionList.add(caution);
            }
        }
    }


    public void setFotaStatusInfo(UpDeviceFotaStatusInfo fotaStatusInfo) {
        this.fotaStatusInfo = fotaStatusInfo;
    }

    @Override
    public UpDeviceFotaStatusInfo getDeviceFotaStatusInfo() {
        return fotaStatusInfo;
    }

    @Override
    public byte[] getBleRealtimeData() {
        return bleRealtimeData;
    }

    public void setBleRealtimeData(byte[] bleRealtimeData) {
        this.bleRealtimeData = bleRealtimeData;
    }


    @Override
    public DeviceBleHistoryInfo getBleHistoryInfo() {
        return bleHistoryInfo;
    }

    public void setBleHistoryInfo(DeviceBleHistoryInfo bleHistoryInfo) {
        this.bleHistoryInfo = bleHistoryInfo;
    }

    @Override
    public UpDevice getParent() {
        return parentRef.get();
    }

    @Override
    public void setParent(UpDevice parent){
        parentRef.set(parent);
    }


    @Override
    public List<UpDevice> getSubDevList() {
        synchronized (subDevMap){
            return new ArrayList<>(subDevMap.values());
        }
    }

    void clearSubDevList() {
        synchronized (subDevMap){
            subDevMap.clear();
        }
    }

    /**
     * Merges like setAttributeList, keyed by each sub-device's subDevNo. If a later sub-device has
     * the same number it replaces the earlier one, and entries missing from the input remain.
     */
    void setSubDevList(Collection<UpDevice> subDevs) {
        if(subDevs == null || subDevs.isEmpty()){
            return;
        }
        synchronized (subDevMap) {
            for(UpDevice subDev : subDevs){
                if(subDev == null){
                    continue;
                }
                String subDevNo = subDev.getInfo().subDevNo();
                subDevMap.put(subDevNo, subDev);
            }
        }
    }


    @Override
    public UpDevice getSubDevByNo(String subDevNo){
        synchronized (subDevMap){
            return subDevMap.get(subDevNo);
        }
    }

    /**
     * 重置缓存
     */
    void reset() {
        // Returns state, connection, attributes and cautions to their construction defaults.
        // Device info, FOTA status, BLE data, parent and sub-devices are left unchanged.
        setState(UpDeviceState.RELEASED);
        setConnection(UpDeviceConnection.OFFLINE);
        clearAttributeList();
        clearCautionList();
    }
}
