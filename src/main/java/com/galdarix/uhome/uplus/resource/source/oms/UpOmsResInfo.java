/*
 * Read-only view of a server resource entry. Each field has a getter but no setter or constructor
 * argument, so this class never assigns the fields itself. toString shows only type, name,
 * version, url and md5, leaving out the device fields.
 */
package com.galdarix.uhome.uplus.resource.source.oms;

/**
 * One resource as the resource server lists it: where to download it (url) and its md5.
 */
public class UpOmsResInfo {

    private String name;
    private String type;
    private String version;
    private String url;
    private String md5;
    private String model;
    private String typeId;
    private String prodNo;
    /**
     * The server's name for the type code, matching the deviceTypeIndex that UpOmsDevReqBody
     * sends.
     */
    private String deviceTypeIndex;

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getVersion() {
        return version;
    }

    public String getUrl() {
        return url;
    }

    public String getMd5() {
        return md5;
    }

    public String getModel() {
        return model;
    }

    public String getTypeId() {
        return typeId;
    }

    public String getProdNo() {
        return prodNo;
    }

    public String getDeviceTypeIndex() {
        return deviceTypeIndex;
    }

    @Override
    public String toString() {
        return "UpOmsResInfo{type='" + type + "', name='" + name + "', version='" + version + "', url='" + url
                + "', md5='" + md5 + "'}";
    }
}
