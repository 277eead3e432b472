package com.galdarix.uhome.usdk.base.api;

/**
 * Kind of appliance; the names are those of uSDKDeviceTypeConst.
 */
public enum DeviceCategory {
    ALL_TYPE,
    FRIDGE,
    SPLIT_AIRCONDITION,
    PACKAGE_AIRCONDITION,
    WINDOW_AIR_CONDITIONER,
    COMMERCIAL_AIRCONDITION,
    PULSATOR_WASHING_MACHINE,
    DRUM_WASHING_MACHINE,
    DRYER,
    DRYER_DEVICE,
    SHOE_WASHER,
    WATER_HEATER,
    MICRO_WAVE_OVEN,
    WINE_CABINET,
    RANGE_HOOD,
    DISH_WASHING_MACHINE,
    DISINFECTION_CABINET,
    RESERVE,
    TV,
    SHOWER,
    UNKNOWN
}
