package com.galdarix.uhome.usdk.base.util;

import com.galdarix.uhome.usdk.base.api.DeviceCategory;

/**
 * What a type id (uplusId) tells of its device: the category of its main type code.
 */
public class UplusIdParser {
    private final DeviceCategory deviceCategory;
    private final int middleType;

    private UplusIdParser(DeviceCategory deviceCategory, int middleType) {
        this.deviceCategory = deviceCategory;
        this.middleType = middleType;
    }

    /**
     * A type id starting with '0' holds the main type in the 8 bits from bit 58 on (chars 14 to
     * 17); any other holds it in chars 16-17. The middle type follows in the same layout, one
     * byte on. A null, short or non-hex id gives UNKNOWN and middle type -1.
     */
    public static UplusIdParser parse(String uplusId) {
        int code = -1;
        int middle = -1;
        try {
            if (uplusId.startsWith("0")) {
                code = ((Integer.parseInt(uplusId.substring(14, 16), 16) << 2)
                        + (Integer.parseInt(uplusId.substring(16, 18), 16) >> 6)) & 0xff;
                middle = ((Integer.parseInt(uplusId.substring(16, 18), 16) << 2)
                        + (Integer.parseInt(uplusId.substring(18, 20), 16) >> 6)) & 0xff;
            } else {
                code = Integer.parseInt(uplusId.substring(16, 18), 16);
                middle = Integer.parseInt(uplusId.substring(18, 20), 16);
            }
        } catch (RuntimeException e) {
            // not a type id: the category stays UNKNOWN
        }
        return new UplusIdParser(DeviceCategory.fromTypeCode(code), middle);
    }

    public DeviceCategory getDeviceCategory() {
        return deviceCategory;
    }

    public int getMiddleType() {
        return middleType;
    }
}
