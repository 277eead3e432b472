package com.galdarix.uhome.usdk.base.api;

/**
 * Kind of appliance; the names are those of uSDKDeviceTypeConst. The code is the category's place
 * in that list of types (COMMERCIAL_AIRCONDITION is 13); -1 for a kind the list does not hold.
 */
public enum DeviceCategory {
    ALL_TYPE(0),
    FRIDGE(1),
    SPLIT_AIRCONDITION(2),
    PACKAGE_AIRCONDITION(3),
    WINDOW_AIR_CONDITIONER(57),
    COMMERCIAL_AIRCONDITION(13),
    PULSATOR_WASHING_MACHINE(4),
    DRUM_WASHING_MACHINE(5),
    DRYER(48),
    DRYER_DEVICE(-1),
    SHOE_WASHER(-1),
    WATER_HEATER(6),
    MICRO_WAVE_OVEN(7),
    WINE_CABINET(8),
    RANGE_HOOD(9),
    DISH_WASHING_MACHINE(10),
    DISINFECTION_CABINET(11),
    RESERVE(12),
    TV(14),
    SHOWER(61),
    UNKNOWN(39);

    private final int code;

    DeviceCategory(int code) {
        this.code = code;
    }

    /** The category of a type code (the devices report it as their main type), or UNKNOWN. */
    public static DeviceCategory fromTypeCode(int code) {
        for (DeviceCategory category : values()) {
            if (category.code == code && code >= 0) {
                return category;
            }
        }
        return UNKNOWN;
    }

    /** The category of a type id, which gives the type code in hex digits ("0D" is 13), or UNKNOWN. */
    public static DeviceCategory fromTypeId(String typeId) {
        try {
            return fromTypeCode(Integer.parseInt(typeId, 16));
        } catch (NumberFormatException e) {
            return UNKNOWN;
        }
    }
}
