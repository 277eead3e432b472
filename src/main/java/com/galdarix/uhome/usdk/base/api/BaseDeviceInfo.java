/*
 * Wraps a DeviceEntity fetched from DeviceEntityFactory and exposes it through getters and
 * setters. The wrapper keeps only the devId and aliasId itself, and every other accessor reads or
 * writes the entity, so changes land on that entity rather than on this object. The protected
 * constructor picks the lookup key: the aliasId when it is non-empty, otherwise the devId.
 */
package com.galdarix.uhome.usdk.base.api;

import android.text.TextUtils;

public class BaseDeviceInfo {
    /**
     * This is a separate copy of the id. getDevId returns it, while toString prints the entity's
     * devId. setDevId updates both so the two stay in step, but setting the devId on the entity
     * directly bypasses this field.
     */
    private String mDevId;           //设备的devId
    private String mAliasId;         //设备的aliasId, 可能为空，为空时按devId获取设备实体

    /**
     * This is set once in the constructor and never replaced. If the factory gave back null, every
     * delegating accessor and toString would throw NullPointerException.
     */
    private DeviceEntity deviceEntity;

    protected BaseDeviceInfo(String deviceId, String aliasId) {
        mDevId = deviceId;
        // TextUtils.isEmpty treats null and "" the same way. For example, an aliasId of "" makes
        // the lookup use deviceId and leaves mAliasId null, so getAliasId returns null rather than
        // "".
        if (!TextUtils.isEmpty(aliasId)) {
            mAliasId = aliasId;
            deviceEntity = DeviceEntityFactory.getInstance().getDeviceEntity(aliasId);
        } else {
            deviceEntity = DeviceEntityFactory.getInstance().getDeviceEntity(deviceId);
        }
    }

    public String getAliasId() {
        return mAliasId;
    }

    public String getUplusId() {
        return deviceEntity.getUplusId();
    }

    public void setDeviceName(String deviceName) {
        deviceEntity.setUplusId(deviceName);
    }

    public String getDevId() {
        return this.mDevId;
    }

    /**
     * Writes both the local field and the entity, so getDevId and toString report the same id
     * afterwards.
     */
    public void setDevId(String devId) {
        this.mDevId = devId;
        deviceEntity.setDevId(devId);
    }

    public String getLanAddress() {
        return deviceEntity.getLanAddress();
    }

    public DeviceType getDeviceType() {
        return deviceEntity.getDeviceType();
    }

    public DeviceTypeInfo getDeviceModel() {
        return deviceEntity.getDeviceModel();
    }

    public void setUplusId(String uplusId) {
        deviceEntity.setUplusId(uplusId);
    }

    public String getIp() {
        return deviceEntity.getIp();
    }

    public void setIp(String ip) {
        deviceEntity.setIp4Address(ip);
    }

    public void setDeviceKey(String deviceKey) {
        deviceEntity.setDeviceKey(deviceKey);
    }

    /** What the SDK knows of the device (its DeviceEntity). */
    public DeviceEntity getDeviceInfo() {
        return deviceEntity;
    }

    public void setTypeInfo(int typeInfo) {
        deviceEntity.setTypeInfo(typeInfo);
    }

    public int getPort() {
        return deviceEntity.getPort();
    }

    public void setPort(int port) {
        deviceEntity.setPort(port);
    }

    public int getSharedPort() {
        return deviceEntity.getSharedPort();
    }


    public int getSecurityVersion() {
        return deviceEntity.getSecurityVersion();
    }

    public String getSecurityVersionName() {
        return deviceEntity.getSecurityVersionName();
    }

    public void setSecurityVersion(int securityVersion) {
        deviceEntity.setSecurityVersion(securityVersion);
    }

    public boolean isBusy() {
        return deviceEntity.isBusy();
    }

    public void setBusy (boolean busy) {
        deviceEntity.setBusy(busy);
    }

    public DeviceCategory getDeviceCategory() {
        return deviceEntity.getDeviceCategory();
    }

    public int getCapabilities() {
        return deviceEntity.getCapabilities();
    }

    public void setFirmwareVersion(String firmwareVersion) {
        deviceEntity.setFirmwareVersion(firmwareVersion);
    }

    public String getSoftwareType() {
        return deviceEntity.getSoftwareType();
    }

    public String getModelName() {
        return deviceEntity.getModelName();
    }

    @Override
    public String toString() {
        // Reads every value, the devId included, from the entity rather than from mDevId, and
        // leaves out the aliasId.
        return "BaseDeviceInfo{" +
                "mDevId=" + deviceEntity.getDevId() +
                ", mUplusId=" + deviceEntity.getUplusId() +
                ", mIp=" + deviceEntity.getIp() +
                ", mPort=" + deviceEntity.getPort() +
                ", mSharedPort=" + deviceEntity.getSharedPort() +
                ", mTypeInfo=" + deviceEntity.getTypeInfo() +
                ", mSecurityVersion=" + deviceEntity.getSecurityVersion() +
                ", mSecurityVersionName=" + deviceEntity.getSecurityVersionName() +
                ", mBusy=" + deviceEntity.isBusy() +
                ", mSoftwareType=" + deviceEntity.getSoftwareType() +
                ", mProductCode=" + deviceEntity.getProductCode() +
                '}';
    }

    public int getTypeCode() {
        return deviceEntity.getTypeCode();
    }

    public String getProductCode() {
        return deviceEntity.getProductCode();
    }
}
