/*
 * Mutable identity record for a device. Protocol and device id are fixed at construction and alone
 * decide equality and hash code. The descriptive fields (type, model, product and parent data) can
 * change through setters or merges. Each interface accessor calls the matching bean getter.
 * updateBaseInfo merges another record into this one only when it names the same protocol and
 * device id. It copies each non-blank incoming field and keeps the current value wherever the
 * incoming one is blank, so repeated partial updates build up over time.
 */
package com.galdarix.uhome.updevice.entity.impl;

import com.galdarix.uhome.updevice.common.UpDeviceHelper;
import com.galdarix.uhome.updevice.entity.UpDeviceBaseInfo;

public class DeviceBaseInfo implements UpDeviceBaseInfo {

    /**
     * Protocol and deviceId must be non-null, because equals and hashCode call methods on them
     * directly. Because they are final, an instance keeps the same hash while its other fields
     * change, so it can stay inside a hash-based collection.
     */
    private final String protocol;

    private final String deviceId;

    private String typeId;

    private String typeName;

    private String typeCode;

    private String model;

    private String prodNo;

    private String parentId;

    private String subDevNo;

    /**
     * The other seven fields start as null. They are filled later through the setters or
     * updateBaseInfo.
     */
    public DeviceBaseInfo(
            String protocol, String deviceId) {
        this(protocol, deviceId, null,
                null, null, null, null, null, null);
    }

    public DeviceBaseInfo(
            String protocol, String deviceId, String typeId, String typeName, String typeCode,
            String model, String prodNo, String parentId, String subDevNo) {
        this.protocol = protocol;
        this.deviceId = deviceId;
        this.typeId = typeId;
        this.typeName = typeName;
        this.typeCode = typeCode;
        this.model = model;
        this.prodNo = prodNo;
        this.parentId = parentId;
        this.subDevNo = subDevNo;
    }

    public String getProtocol() {
        return protocol;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getTypeId() {
        return typeId;
    }

    public void setTypeId(String typeId) {
        this.typeId = typeId;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public String getTypeCode() {
        return typeCode;
    }

    public void setTypeCode(String typeCode) {
        this.typeCode = typeCode;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getProdNo() {
        return prodNo;
    }

    public void setProdNo(String prodNo) {
        this.prodNo = prodNo;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public String getSubDevNo() {
        return subDevNo;
    }

    public void setSubDevNo(String subDevNo) {
        this.subDevNo = subDevNo;
    }

    @Override
    public String protocol() {
        return this.getProtocol();
    }

    @Override
    public String deviceId() {
        return this.getDeviceId();
    }

    @Override
    public String typeId() {
        return this.getTypeId();
    }

    @Override
    public String typeName() {
        return this.getTypeName();
    }

    @Override
    public String typeCode() {
        return this.getTypeCode();
    }

    @Override
    public String model() {
        return this.getModel();
    }

    @Override
    public String prodNo() {
        return this.getProdNo();
    }

    @Override
    public String parentId() {
        return this.getParentId();
    }

    @Override
    public String subDevNo() {
        return this.getSubDevNo();
    }

    /**
     * Returns false and changes nothing when the argument is null, is this same object, or differs
     * in protocol or device id (compared with UpDeviceHelper.equals). Otherwise it returns true,
     * even if no field actually changed. Example: this record has model "A" and prodNo null, and
     * the update has model "" and prodNo "P". The model stays "A", prodNo becomes "P", and the
     * result is true.
     */
    @Override
    public boolean updateBaseInfo(UpDeviceBaseInfo updateBase) {
        if (updateBase == null) return false;
        // Merging a record into itself would change nothing. It returns false, so
        // DeviceInfo.updateInfo also skips copying extras in that case.
        if (this == updateBase) return false;
        if (!UpDeviceHelper.equals(this.protocol(), updateBase.protocol())) return false;
        if (!UpDeviceHelper.equals(this.deviceId(), updateBase.deviceId())) return false;
        updateTypeId(updateBase.typeId());
        updateTypeName(updateBase.typeName());
        // typeCode follows the same non-blank rule as the update helpers, written out here in
        // place.
        if (UpDeviceHelper.isNotBlank(updateBase.typeCode())) {
            setTypeCode(updateBase.typeCode());
        }
        updateModel(updateBase.model());
        updateProdNo(updateBase.prodNo());
        updateParentId(updateBase.parentId());
        updateSubDevNo(updateBase.subDevNo());
        return true;
    }

    /**
     * Each update helper calls its setter only when the new value is not blank. A null or blank
     * value cannot clear a field this way, so clearing needs the set method.
     */
    public void updateTypeId(String typeId) {
        if (UpDeviceHelper.isNotBlank(typeId)) {
            setTypeId(typeId);
        }
    }

    public void updateTypeName(String typeName) {
        if (UpDeviceHelper.isNotBlank(typeName)) {
            setTypeName(typeName);
        }
    }

    public void updateModel(String model) {
        if (UpDeviceHelper.isNotBlank(model)) {
            setModel(model);
        }
    }

    public void updateProdNo(String prodNo) {
        if (UpDeviceHelper.isNotBlank(prodNo)) {
            setProdNo(prodNo);
        }
    }

    public void updateParentId(String parentId) {
        if (UpDeviceHelper.isNotBlank(parentId)) {
            setParentId(parentId);
        }
    }

    public void updateSubDevNo(String subDevNo) {
        if (UpDeviceHelper.isNotBlank(subDevNo)) {
            setSubDevNo(subDevNo);
        }
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        DeviceBaseInfo that = (DeviceBaseInfo) o;

        // Only protocol and deviceId are compared, so two records with different models or type
        // names are equal. The getClass check means an instance of a subclass is never equal to a
        // DeviceBaseInfo.
        if (!protocol.equals(that.protocol)) return false;
        return deviceId.equals(that.deviceId);
    }

    @Override
    public int hashCode() {
        // The hash combines the same two fields as equals, using the common factor of 31. Records
        // that are equal therefore always hash alike.
        int result = protocol.hashCode();
        result = 31 * result + deviceId.hashCode();
        return result;
    }

    @Override
    public String toString() {
        // Every field is listed, and a field that is still null prints as the text null.
        return "DeviceBaseInfo{" +
                "protocol='" + protocol + '\'' +
                ", deviceId='" + deviceId + '\'' +
                ", typeId='" + typeId + '\'' +
                ", typeName='" + typeName + '\'' +
                ", typeCode='" + typeCode + '\'' +
                ", model='" + model + '\'' +
                ", prodNo='" + prodNo + '\'' +
                ", parentId='" + parentId + '\'' +
                ", subDevNo='" + subDevNo + '\'' +
                '}';
    }
}
