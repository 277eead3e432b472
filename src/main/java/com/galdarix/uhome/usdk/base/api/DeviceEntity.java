package com.galdarix.uhome.usdk.base.api;

/**
 * What the SDK knows of one device, shared by every object that stands for it (see
 * DeviceEntityFactory); search fills it in, control reads it.
 */
public class DeviceEntity {
    private String devId;
    private String uplusId;
    private String ip;
    private String lanAddress;
    private int port;
    private int sharedPort;
    private int typeInfo;
    private int typeCode;
    private DeviceType deviceType;
    private DeviceTypeInfo deviceModel;
    private DeviceCategory deviceCategory = DeviceCategory.UNKNOWN;
    private int securityVersion;
    private String securityVersionName;
    private boolean busy;
    private int capabilities;
    private String firmwareVersion;
    private String softwareType;
    private String modelName;
    private String productCode;

    public DeviceEntity(String devId) {
        this.devId = devId;
    }

    public String getDevId() {
        return devId;
    }

    public void setDevId(String devId) {
        this.devId = devId;
    }

    public String getUplusId() {
        return uplusId;
    }

    public void setUplusId(String uplusId) {
        this.uplusId = uplusId;
    }

    public String getIp() {
        return ip;
    }

    public String getLanAddress() {
        return lanAddress;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public int getSharedPort() {
        return sharedPort;
    }

    public int getTypeInfo() {
        return typeInfo;
    }

    public void setTypeInfo(int typeInfo) {
        this.typeInfo = typeInfo;
    }

    public int getTypeCode() {
        return typeCode;
    }

    public DeviceType getDeviceType() {
        return deviceType;
    }

    public DeviceTypeInfo getDeviceModel() {
        return deviceModel;
    }

    public DeviceCategory getDeviceCategory() {
        return deviceCategory;
    }

    public int getSecurityVersion() {
        return securityVersion;
    }

    public void setSecurityVersion(int securityVersion) {
        this.securityVersion = securityVersion;
    }

    public String getSecurityVersionName() {
        return securityVersionName;
    }

    public boolean isBusy() {
        return busy;
    }

    public void setBusy(boolean busy) {
        this.busy = busy;
    }

    public int getCapabilities() {
        return capabilities;
    }

    public void setFirmwareVersion(String firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }

    public String getSoftwareType() {
        return softwareType;
    }

    public String getModelName() {
        return modelName;
    }

    public String getProductCode() {
        return productCode;
    }
}
