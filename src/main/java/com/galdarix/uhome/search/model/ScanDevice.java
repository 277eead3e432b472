/*
 * Deprecated record of a scanned device, built once from raw advertised strings. The constructor
 * stores the fields and then decodes the type string, whose layout depends on the numeric version.
 * From version 5 up it holds hexadecimal main and middle type codes; below 5, or when the version
 * does not parse, it goes whole to DeviceCategory.fromTypeId. Equality and hashing use only id, so
 * two scans with the same id are treated as one device even if other fields differ.
 */
package com.galdarix.uhome.search.model;

import com.galdarix.uhome.usdk.base.api.DeviceCategory;

import java.io.Serializable;

@Deprecated
public class ScanDevice implements Serializable {

    private String manufacturer;

    private DeviceCategory deviceType;

    private int middleType;

    private String devIdSuffix;

    private String version;

    private String configType;

    protected String ssid;

    private String id;

    private boolean supportNoPwdConfig;

    private String devId;

    public ScanDevice(String manufacturer, String deviceTypeInfo, String devIdSuffix, String version, String configType, String ssid, String id,boolean supportNoPwdConfig,String devId) {
        this.manufacturer = manufacturer;
        this.devIdSuffix = devIdSuffix;
        this.version = version;
        this.configType = configType;
        this.ssid = ssid;
        this.id = id;
        this.supportNoPwdConfig = supportNoPwdConfig;
        this.devId = devId;
        // Must run after version is assigned, because parseTypeInfo reads it through getVersion.
        parseTypeInfo(deviceTypeInfo);
    }

    // 版本5及以上：前两位为主类型、后两位为中类型（十六进制）
    private void parseTypeInfo(String deviceTypeInfo) {
        // A null or non-numeric version stays 0 and so takes the legacy branch.
        int versionValue = 0;
        try {
            versionValue = Integer.parseInt(getVersion());
        } catch (Exception ignore) {
        }
        // For example, version "5" with type info "0A1F" gives fromTypeCode(0x0A = 10) and
        // middleType 0x1F = 31.
        if (versionValue >= 5) {
            this.deviceType = DeviceCategory.fromTypeCode(parseHexField(deviceTypeInfo, 0, 2));
            this.middleType = parseHexField(deviceTypeInfo, 2, 4);
        } else {
            this.deviceType = DeviceCategory.fromTypeId(deviceTypeInfo);
            this.middleType = 0;
        }
    }

    /**
     * Parses characters from start up to end in base 16. Null input, a string shorter than end, or
     * non-hex characters all give 0.
     */
    private int parseHexField(String deviceTypeInfo, int start, int end) {
        int deviceTypeHex = 0;
        try {
            deviceTypeHex = Integer.valueOf(deviceTypeInfo.substring(start, end), 16);
        } catch (Exception ignore) {
        }
        return deviceTypeHex;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public DeviceCategory getDeviceType() {
        return deviceType;
    }

    public int getMiddleType() {
        return middleType;
    }

    public String getDevIdSuffix() {
        return devIdSuffix;
    }

    public String getSsid() {
        return ssid;
    }

    public String getVersion() {
        return version;
    }

    public String getConfigType() {
        return configType;
    }

    public void setConfigType(String configType) {
        this.configType = configType;
    }

    /**
     * This threshold of 3 is separate from the version 5 threshold in parseTypeInfo. Version "4"
     * counts as new here but its type info is still decoded the legacy way, while a null or
     * non-numeric version returns false.
     */
    public boolean isNewVersion() {
        int versionValue = 0;
        try {
            versionValue = Integer.parseInt(version);
        } catch (Exception ignore) {
            return false;
        }
        return versionValue >= 3;
    }

    public String getId() {
        return id;
    }

    public boolean isSupportNoPwdConfig() {
        return supportNoPwdConfig;
    }

    public void setSupportNoPwdConfig(boolean supportNoPwdConfig) {
        this.supportNoPwdConfig = supportNoPwdConfig;
    }

    public String getDevId() {
        return devId;
    }

    public void setDevId(String devId) {
        this.devId = devId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        ScanDevice that = (ScanDevice) o;
        // Two devices with null ids are equal, which matches hashCode returning 0 for a null id.
        if (id != null) {
            return id.equals(that.getId());
        } else {
            return that.getId() == null;
        }
    }

    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : 0;
    }

    @Override
    public String toString() {
        return "ScanDevice{" +
                "manufacturer=" + manufacturer +
                ", deviceType=" + deviceType +
                ", middleType=" + middleType +
                ", devIdSuffix=" + devIdSuffix +
                ", ssid=" + ssid +
                ", version=" + version +
                ", configType=" + configType +
                ", id=" + id +
                ", supportNoPwdConfig=" + supportNoPwdConfig +
                ", devId=" + devId +
                '}';
    }
}
