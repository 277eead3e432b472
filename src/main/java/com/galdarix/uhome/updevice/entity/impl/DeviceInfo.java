/*
 * Full device description made of a required base info record and an optional extras store. Each
 * identity accessor reads from the base record. Each extras method forwards only while extras is
 * non-null; otherwise reads come back as 0 or null and writes are dropped. updateInfo merges the
 * base fields first and copies extras only when that merge is accepted. cloneForSubDev fills the
 * empty fields of a sub-device's base record from this device and wraps the result with fresh
 * extras.
 */
package com.galdarix.uhome.updevice.entity.impl;

import com.galdarix.uhome.updevice.common.UpDeviceHelper;
import com.galdarix.uhome.updevice.entity.UpDeviceBaseInfo;
import com.galdarix.uhome.updevice.entity.UpDeviceExtras;
import com.galdarix.uhome.updevice.entity.UpDeviceInfo;

import java.util.Map;

public class DeviceInfo implements UpDeviceInfo {

    private final UpDeviceBaseInfo deviceBaseInfo;

    private UpDeviceExtras deviceExtras;

    public DeviceInfo(UpDeviceBaseInfo deviceBaseInfo) {
        // A new DeviceExtras is supplied here. The two-argument constructor accepts null extras,
        // which turns every extras call into a no-op.
        this(deviceBaseInfo, new DeviceExtras());
    }

    public DeviceInfo(UpDeviceBaseInfo deviceBaseInfo, UpDeviceExtras deviceExtras) {
        // Base info is required because every identity accessor and updateBaseInfo call it without
        // a null check.
        if (deviceBaseInfo == null) {
            throw new IllegalArgumentException("UpDeviceBaseInfo cannot be NULL.");
        }
        this.deviceBaseInfo = deviceBaseInfo;
        this.deviceExtras = deviceExtras;
    }

    public UpDeviceBaseInfo getBaseInfo() {
        return this.deviceBaseInfo;
    }

    public UpDeviceExtras getDeviceExtras() {
        return deviceExtras;
    }

    public void setDeviceExtras(UpDeviceExtras deviceExtras) {
        this.deviceExtras = deviceExtras;
    }

    @Override
    public String protocol() {
        return this.deviceBaseInfo.protocol();
    }

    @Override
    public String deviceId() {
        return this.deviceBaseInfo.deviceId();
    }

    @Override
    public String typeId() {
        return this.deviceBaseInfo.typeId();
    }

    @Override
    public String typeName() {
        return this.deviceBaseInfo.typeName();
    }

    @Override
    public String typeCode() {
        return deviceBaseInfo.typeCode();
    }

    @Override
    public String model() {
        return this.deviceBaseInfo.model();
    }

    @Override
    public String prodNo() {
        return this.deviceBaseInfo.prodNo();
    }

    @Override
    public String parentId() {
        return deviceBaseInfo.parentId();
    }

    @Override
    public String subDevNo() {
        return deviceBaseInfo.subDevNo();
    }

    @Override
    public int getExtrasCount() {
        if (this.deviceExtras != null) {
            return this.deviceExtras.getExtrasCount();
        }
        return 0;
    }

    @Override
    public Object getExtra(String name) {
        if (this.deviceExtras != null) {
            return this.deviceExtras.getExtra(name);
        }
        return null;
    }

    @Override
    public void putExtra(String name, Object value) {
        if (this.deviceExtras != null) {
            this.deviceExtras.putExtra(name, value);
        }
    }

    @Override
    public Map<String, Object> getExtras() {
        if (this.deviceExtras != null) {
            return this.deviceExtras.getExtras();
        }
        // With no extras store this returns null, not an empty map. Callers such as updateInfo
        // then pass that null on to putExtras.
        return null;
    }

    @Override
    public void putExtras(Map<String, Object> extras) {
        if (this.deviceExtras != null) {
            this.deviceExtras.putExtras(extras);
        }
    }

    @Override
    public void updateInfo(UpDeviceInfo updateInfo) {
        if (this.updateBaseInfo(updateInfo)) {
            this.putExtras(updateInfo.getExtras());
        }
    }

    @Override
    public boolean updateBaseInfo(UpDeviceBaseInfo updateBase) {
        return deviceBaseInfo.updateBaseInfo(updateBase);
    }

    @Override
    public UpDeviceInfo cloneForSubDev(UpDeviceBaseInfo subBase) {
        // A null sub-device record gives a null result, not an exception.
        if (subBase == null) return null;
        // Gaps are filled only for DeviceBaseInfo, and the caller's object is changed in place.
        // typeCode, parentId and subDevNo are never inherited. Example: the sub-device has a blank
        // typeId and model "M2", and this device has typeId "T1" and model "M1". The sub-device
        // ends with typeId "T1" and keeps model "M2".
        if (subBase instanceof DeviceBaseInfo) {
            DeviceBaseInfo subInfo = (DeviceBaseInfo) subBase;
            if (UpDeviceHelper.isBlank(subInfo.typeId())) {
                subInfo.setTypeId(this.typeId());
            }
            if (UpDeviceHelper.isBlank(subInfo.typeName())) {
                subInfo.setTypeName(this.typeName());
            }
            if (UpDeviceHelper.isBlank(subInfo.model())) {
                subInfo.setModel(this.model());
            }
            if (UpDeviceHelper.isBlank(subInfo.prodNo())) {
                subInfo.setProdNo(this.prodNo());
            }
        }
        // The clone gets a new, empty DeviceExtras, so this device's extras are not carried over
        // to the sub-device.
        return new DeviceInfo(subBase);
    }

    @Override
    public String toString() {
        return "DeviceInfo{" +
                "baseInfo=" + deviceBaseInfo +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        return UpDeviceHelper.equals(this, (DeviceInfo) o);
    }

    @Override
    public int hashCode() {
        // The hash is computed from the base info only, so changing extras never changes it.
        return UpDeviceHelper.hashCode(deviceBaseInfo);
    }

}
