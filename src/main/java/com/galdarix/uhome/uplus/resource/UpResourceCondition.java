/*
 * Builds the key string that describes a resource request. combine() on the base class encodes
 * only the resource type, as "rt=<text>". DeviceCondition appends its model, type id, product
 * number and type code as further key=value pairs joined with "|". mergeKeyValue writes STR_NULL
 * for a null value, so a null field and an empty field give different keys. fromFunc and
 * appVersion are package-private state that toString shows but combine() leaves out of the key.
 */
package com.galdarix.uhome.uplus.resource;

import com.galdarix.uhome.uplus.resource.domain.UpResourceType;

public class UpResourceCondition {

    /**
     * The FROM_FUNC_* values are meant for fromFunc, but setFromFunc accepts any int without
     * checking its range.
     */
    public static final int FROM_FUNC_COMMON_RESOURCE  = 0;
    public static final int FROM_FUNC_DEVICE_CONFIG    = 1;
    public static final int FROM_FUNC_DEVICE_RESOURCE  = 2;

    /**
     * mergeKeyValue writes this in place of a null value, so a missing field never yields the same
     * pair as an empty string.
     */
    public static final String STR_NULL = "~@NULL@~";

    private final UpResourceType resourceType;
    private int fromFunc;
    private String appVersion;


    /**
     * Adds device identification to the base condition; each of the four fields may be null and
     * then shows up as STR_NULL in the key.
     */
    public static class DeviceCondition extends UpResourceCondition {
        private String model;       // md
        private String typeId;      // ti
        private String prodNo;      // pn
        private String typeCode;    // tc

        public DeviceCondition(UpResourceType resourceType, String model, String typeId, String prodNo, String typeCode) {
            super(resourceType);
            this.model = model;
            this.typeId = typeId;
            this.prodNo = prodNo;
            this.typeCode = typeCode;
        }

        public String getModel() {
            return model;
        }

        public void setModel(String model) {
            this.model = model;
        }

        public String getTypeId() {
            return typeId;
        }

        public void setTypeId(String typeId) {
            this.typeId = typeId;
        }

        public String getProdNo() {
            return prodNo;
        }

        public void setProdNo(String prodNo) {
            this.prodNo = prodNo;
        }

        public String getTypeCode() {
            return typeCode;
        }

        public void setTypeCode(String typeCode) {
            this.typeCode = typeCode;
        }

        @Override
        public String combine() {
            // The base "rt" pair comes first and the device pairs follow in a fixed order.
            // Example: type text "x", model "M1" and the rest null give
            // "rt=x|md=M1|ti=~@NULL@~|pn=~@NULL@~|tc=~@NULL@~".
            return UpResourceHelper.concat("|", super.combine(), mergeKeyValue("md", model)
                    , mergeKeyValue("ti", typeId), mergeKeyValue("pn", prodNo)
                    , mergeKeyValue("tc", typeCode));
        }

        @Override
        public String toString() {
            // super.toString() is appended so that the base fields (type, fromFunc, appVersion)
            // are printed as well.
            return "DeviceCondition{" +
                    "model='" + model + '\'' +
                    ", typeId='" + typeId + '\'' +
                    ", prodNo='" + prodNo + '\'' +
                    ", typeCode='" + typeCode + '\'' +
                    "} " + super.toString();
        }
    }

    /**
     * resourceType is final, and combine() calls getText() on it, so a null type makes every
     * combine() call throw NullPointerException.
     */
    public UpResourceCondition(UpResourceType resourceType) {
        this.resourceType = resourceType;
    }

    public UpResourceType getResourceType() {
        return resourceType;
    }

    int getFromFunc() {
        return fromFunc;
    }

    void setFromFunc(int fromFunc) {
        this.fromFunc = fromFunc;
    }

    String getAppVersion() {
        return appVersion;
    }

    void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String combine() {
        // Only the type takes part here; two conditions that differ only in fromFunc or appVersion
        // produce the same key.
        return mergeKeyValue("rt", resourceType.getText());
    }

    @Override
    public String toString() {
        return "UpResourceCondition{" +
                "resourceType=" + resourceType +
                ", fromFunc=" + fromFunc +
                ", appVersion='" + appVersion + '\'' +
                '}';
    }

    public String mergeKeyValue(String key, String value) {
        // Example: mergeKeyValue("md", null) gives "md=~@NULL@~", and mergeKeyValue("md", "")
        // gives "md=".
        return key + "=" + (value == null ? STR_NULL : value);
    }


}
