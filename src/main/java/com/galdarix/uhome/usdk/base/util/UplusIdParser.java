package com.galdarix.uhome.usdk.base.util;

import com.galdarix.uhome.usdk.base.api.DeviceCategory;

/**
 * What a type id (uplusId) tells of its device: the category of its main type code.
 */
public class UplusIdParser {
    private final DeviceCategory deviceCategory;

    private UplusIdParser(DeviceCategory deviceCategory) {
        this.deviceCategory = deviceCategory;
    }

    /**
     * A type id starting with '0' holds the main type in the 8 bits from bit 58 on (chars 14 to
     * 17); any other holds it in chars 16-17. A null, short or non-hex id gives UNKNOWN.
     */
    public static UplusIdParser parse(String uplusId) {
        int code = -1;
        try {
            if (uplusId.startsWith("0")) {
                code = ((Integer.parseInt(uplusId.substring(14, 16), 16) << 2)
                        + (Integer.parseInt(uplusId.substring(16, 18), 16) >> 6)) & 0xff;
            } else {
                code = Integer.parseInt(uplusId.substring(16, 18), 16);
            }
        } catch (RuntimeException e) {
            // not a type id: the category stays UNKNOWN
        }
        return new UplusIdParser(DeviceCategory.fromTypeCode(code));
    }

    public DeviceCategory getDeviceCategory() {
        return deviceCategory;
    }
}
