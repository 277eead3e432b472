/*
 * Wraps uSDKDeviceTypeConst values in an enum, one constant per wrapped value. At class load it
 * builds two lookups: one keyed by the wrapped numeric id and one keyed by the wrapped constant's
 * name. The two from methods resolve an id, given as a string or as a constant, and parseType
 * resolves a name. A failed lookup is logged and mapped to UNKNOWN instead of returning null, so
 * callers always get a usable value.
 */
package com.galdarix.uhome.updevice.toolkit.usdk;

import android.util.SparseArray;

import com.galdarix.uhome.usdk.api.uSDKDeviceTypeConst;

import java.util.HashMap;
import java.util.Map;

/**
 * Declaration order matters for the lookup tables: both are filled in values() order, so if two
 * constants shared an id or name, the later one would win.
 */
public enum WifiDeviceType {

    // 全部
    ALL_TYPE(uSDKDeviceTypeConst.ALL_TYPE),

    // 冰箱
    FRIDGE(uSDKDeviceTypeConst.FRIDGE),

    // 分体式空调
    SPLIT_AIRCONDITION(uSDKDeviceTypeConst.SPLIT_AIRCONDITION),

    // 整体式空调
    PACKAGE_AIRCONDITION(uSDKDeviceTypeConst.PACKAGE_AIRCONDITION),

    // 波轮洗衣机
    PULSATOR_WASHING_MACHINE(uSDKDeviceTypeConst.PULSATOR_WASHING_MACHINE),

    // 滚筒洗衣机
    DRUM_WASHING_MACHINE(uSDKDeviceTypeConst.DRUM_WASHING_MACHINE),

    // 电热水器
    WATER_HEATER(uSDKDeviceTypeConst.WATER_HEATER),

    // 微波炉
    MICRO_WAVE_OVEN(uSDKDeviceTypeConst.MICRO_WAVE_OVEN),

    // 酒柜
    WINE_CABINET(uSDKDeviceTypeConst.WINE_CABINET),

    // 抽油烟机
    RANGE_HOOD(uSDKDeviceTypeConst.RANGE_HOOD),

    // 洗碗机
    DISH_WASHING_MACHINE(uSDKDeviceTypeConst.DISH_WASHING_MACHINE),

    // 消毒碗柜
    DISINFECTION_CABINET(uSDKDeviceTypeConst.DISINFECTION_CABINET),

    // 保留参数
    RESERVE(uSDKDeviceTypeConst.RESERVE),

    // 商用空调
    COMMERCIAL_AIRCONDITION(uSDKDeviceTypeConst.COMMERCIAL_AIRCONDITION),

    // 电视
    TV(uSDKDeviceTypeConst.TV),

    // 家庭影音设备
    HOME_ENTERTAINMENT_EQUIPMENT(uSDKDeviceTypeConst.HOME_ENTERTAINMENT_EQUIPMENT),

    // 照明
    LIGHTING(uSDKDeviceTypeConst.LIGHTING),

    // 安防设备
    SECURITY_EQUIPMENT(uSDKDeviceTypeConst.SECURITY_EQUIPMENT),

    // 视频监控
    VIDEO_SURVEILLANCE(uSDKDeviceTypeConst.VIDEO_SURVEILLANCE),

    // 传感器
    SENSOR(uSDKDeviceTypeConst.SENSOR),

    // 智能家居
    SMART_HOME(uSDKDeviceTypeConst.SMART_HOME),

    // 医疗保健
    MEDICAL_CARE(uSDKDeviceTypeConst.MEDICAL_CARE),

    //冰箱
    REFRIDGERATOR(uSDKDeviceTypeConst.REFRIDGERATOR),

    //药柜
    MEDICAL_CABINET(uSDKDeviceTypeConst.MEDICAL_CABINET),

    //燃气热水器
    GAS_WATER_HEATER(uSDKDeviceTypeConst.GAS_WATER_HEATER),

    //采暖炉
    HEATING_FURNACE(uSDKDeviceTypeConst.HEATING_FURNACE),

    //蒸箱
    STEAM_BOX(uSDKDeviceTypeConst.STEAM_BOX),

    //咖啡机
    COFFEE_MAKER(uSDKDeviceTypeConst.COFFEE_MAKER),

    //饮水机
    WATER_MACHINE(uSDKDeviceTypeConst.WATER_MACHINE),

    //灶具
    COOKING(uSDKDeviceTypeConst.COOKING),

    //烤箱
    OVEN(uSDKDeviceTypeConst.OVEN),

    //路由模块
    ROUTING_MODULE(uSDKDeviceTypeConst.ROUTING_MODULE),

    //操控终端
    CONTROL_TERMINAL(uSDKDeviceTypeConst.CONTROL_TERMINAL),

    //净水器
    WATER_PURIFIER(uSDKDeviceTypeConst.WATER_PURIFIER),

    //太阳能热水器
    SOLAR_WATER_HEATER(uSDKDeviceTypeConst.SOLAR_WATER_HEATER),

    //热泵
    HEAT_PUMP(uSDKDeviceTypeConst.HEAT_PUMP),

    //智能路由器
    SMART_ROUTER(uSDKDeviceTypeConst.SMART_ROUTER),

    //空气净化器
    AIR_PURIFIER(uSDKDeviceTypeConst.AIR_PURIFIER),

    //空气魔方
    AIR_CUBE(uSDKDeviceTypeConst.AIR_CUBE),

    //未知
    UNKNOWN(uSDKDeviceTypeConst.UNKNOWN),

    //烧水壶
    KETTLE(uSDKDeviceTypeConst.KETTLE),

    //新风系统
    NEW_WIND_DEVICE(uSDKDeviceTypeConst.NEW_WIND_DEVICE),

    //地暖
    FLOOR_HEATING_DEVICE(uSDKDeviceTypeConst.FLOOR_HEATING_DEVICE),

    //智能公共服务
    PUBLIC_SERVICE(uSDKDeviceTypeConst.PUBLIC_SERVICE),

    //除尘
    DUST_PROOF(uSDKDeviceTypeConst.DUST_PROOF),

    //厨房小家电
    KITCHEN_APPLIANCE(uSDKDeviceTypeConst.KITCHEN_APPLIANCE),

    //环境监控器
    ENV_MONITOR(uSDKDeviceTypeConst.ENV_MONITOR),

    //网关
    GATEWAY(uSDKDeviceTypeConst.GATEWAY),

    //烘干机
    DRYER(uSDKDeviceTypeConst.DRYER),

    //可穿戴
    WEARABLE_DEVICE(uSDKDeviceTypeConst.WEARABLE_DEVICE),

    //暖风机
    AIR_HEATER(uSDKDeviceTypeConst.AIR_HEATER),

    //其他设备
    OTHER_DEVICE(uSDKDeviceTypeConst.OTHER_DEVICE),

    // 个人清洁设备
    PERSONAL_CLEANER(uSDKDeviceTypeConst.PERSONAL_CLEANER),

    // 机器人
    ROBOT(uSDKDeviceTypeConst.ROBOT),

    // 柜子
    CABINET(uSDKDeviceTypeConst.CABINET),

    // 风扇
    ELECTRIC_FAN(uSDKDeviceTypeConst.ELECTRIC_FAN),

    // 健身器械
    FITNESS_EQUIPMENT(uSDKDeviceTypeConst.FITNESS_EQUIPMENT),

    //窗式空调
    WINDOW_AIR_CONDITIONER(uSDKDeviceTypeConst.WINDOW_AIR_CONDITIONER),

    //冰吧
    ICE_BAR(uSDKDeviceTypeConst.ICE_BAR),

    //智能音箱
    SMART_SPEAKER(uSDKDeviceTypeConst.SMART_SPEAKER),

    //厨房热水器
    KITCHEN_WATER_HEATER(uSDKDeviceTypeConst.KITCHEN_WATER_HEATER),

    // 花洒
    SHOWER(uSDKDeviceTypeConst.SHOWER);

    /**
     * Every getter below reads through this wrapped constant.
     */
    private final uSDKDeviceTypeConst value;

    /**
     * Keyed by getId(). SparseArray.append falls back to an ordinary put when ids are not
     * increasing, so the table is the same whatever order the ids come in.
     */
    private static final SparseArray<WifiDeviceType> TYPE_ARRAY = new SparseArray<>();
    /**
     * Keyed by the wrapped constant's name() rather than this enum's own name(), so parseType
     * matches the names used by uSDKDeviceTypeConst.
     */
    private static final Map<String, WifiDeviceType> TYPE_MAP;

    static {
        // Enum constants are created before this static block runs, so values() already holds
        // every constant here.
        for (WifiDeviceType type : WifiDeviceType.values()) {
            TYPE_ARRAY.append(type.value.getId(), type);
        }
        TYPE_MAP = new HashMap<>();
        for (WifiDeviceType type : WifiDeviceType.values()) {
            TYPE_MAP.put(type.getTypeName(), type);
        }
    }

    WifiDeviceType(uSDKDeviceTypeConst value) {
        this.value = value;
    }

    /**
     * Numeric id of the wrapped constant; it is the key used by TYPE_ARRAY.
     */
    public int getTypeId() {
        return this.value.getId();
    }

    /**
     * Name of the wrapped constant; it is the key used by TYPE_MAP and the input parseType
     * expects.
     */
    public String getTypeName() {
        return this.value.name();
    }

    public String getTypeInfo() {
        return this.value.getValue();
    }

    public uSDKDeviceTypeConst getValue() {
        return value;
    }

    /**
     * Parses the string as a decimal int and resolves it through the uSDK constant. For example,
     * "abc", "" or null makes parseInt throw NumberFormatException. If getInstance returned null,
     * the inner getId() call would throw NullPointerException. Both exceptions are caught, logged
     * at warn level, and turned into UNKNOWN.
     */
    public static WifiDeviceType from(String typeId) {
        try {
            return from(uSDKDeviceTypeConst.getInstance(Integer.parseInt(typeId)));
        } catch (Exception e) {
            WifiDeviceToolkitLog.logger().warn(e.getMessage(), e);
        }
        return UNKNOWN;
    }

    /**
     * Looks up the wrapped id in TYPE_ARRAY; an id with no matching constant gives UNKNOWN, logged
     * at info level. A null argument throws NullPointerException from getId(), which this overload
     * does not catch.
     */
    public static WifiDeviceType from(uSDKDeviceTypeConst typeConst) {
        WifiDeviceType type = TYPE_ARRAY.get(typeConst.getId());
        if (null == type) {
            //不支持的type使用UNKNOWN
            WifiDeviceToolkitLog.logger().info("Not support '" + typeConst + "', use UNKNOWN instead.");
            type = UNKNOWN;
        }
        return type;
    }

    /**
     * Matches exactly and is case-sensitive; a null or unmatched name gives UNKNOWN.
     */
    public static WifiDeviceType parseType(String typeName) {
        WifiDeviceType type = TYPE_MAP.get(typeName);
        if (type == null) {
            WifiDeviceToolkitLog.logger().info("Cannot find type by '" + typeName + "', use UNKNOWN instead.");
            type = UNKNOWN;
        }
        return type;
    }
}
