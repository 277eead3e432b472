package com.galdarix.uhome.usdk.api;

/**
 * Kinds of appliance. The id is the kind's place in this list, the main type code a device's type
 * id carries (COMMERCIAL_AIRCONDITION is 13); the value is that code in two hex digits.
 */
public enum uSDKDeviceTypeConst {
    // 全部
    ALL_TYPE(0),
    // 冰箱
    FRIDGE(1),
    // 分体式空调
    SPLIT_AIRCONDITION(2),
    // 整体式空调
    PACKAGE_AIRCONDITION(3),
    // 波轮洗衣机
    PULSATOR_WASHING_MACHINE(4),
    // 滚筒洗衣机
    DRUM_WASHING_MACHINE(5),
    // 电热水器
    WATER_HEATER(6),
    // 微波炉
    MICRO_WAVE_OVEN(7),
    // 酒柜
    WINE_CABINET(8),
    // 抽油烟机
    RANGE_HOOD(9),
    // 洗碗机
    DISH_WASHING_MACHINE(10),
    // 消毒碗柜
    DISINFECTION_CABINET(11),
    // 保留参数
    RESERVE(12),
    // 商用空调
    COMMERCIAL_AIRCONDITION(13),
    // 电视
    TV(14),
    // 家庭影音设备
    HOME_ENTERTAINMENT_EQUIPMENT(15),
    // 照明
    LIGHTING(16),
    // 安防设备
    SECURITY_EQUIPMENT(17),
    // 视频监控
    VIDEO_SURVEILLANCE(18),
    // 传感器
    SENSOR(19),
    // 智能家居
    SMART_HOME(20),
    // 医疗保健
    MEDICAL_CARE(21),
    //冰箱
    REFRIDGERATOR(22),
    //药柜
    MEDICAL_CABINET(23),
    //燃气热水器
    GAS_WATER_HEATER(24),
    //采暖炉
    HEATING_FURNACE(25),
    //蒸箱
    STEAM_BOX(26),
    //咖啡机
    COFFEE_MAKER(27),
    //饮水机
    WATER_MACHINE(28),
    //灶具
    COOKING(29),
    //烤箱
    OVEN(30),
    //路由模块
    ROUTING_MODULE(31),
    //操控终端
    CONTROL_TERMINAL(32),
    //净水器
    WATER_PURIFIER(33),
    //太阳能热水器
    SOLAR_WATER_HEATER(34),
    //热泵
    HEAT_PUMP(35),
    //智能路由器
    SMART_ROUTER(36),
    //空气净化器
    AIR_PURIFIER(37),
    //空气魔方
    AIR_CUBE(38),
    //未知
    UNKNOWN(39),
    //烧水壶
    KETTLE(40),
    //新风系统
    NEW_WIND_DEVICE(41),
    //地暖
    FLOOR_HEATING_DEVICE(42),
    //智能公共服务
    PUBLIC_SERVICE(43),
    //除尘
    DUST_PROOF(44),
    //厨房小家电
    KITCHEN_APPLIANCE(45),
    //环境监控器
    ENV_MONITOR(46),
    //网关
    GATEWAY(47),
    //烘干机
    DRYER(48),
    //可穿戴
    WEARABLE_DEVICE(49),
    //暖风机
    AIR_HEATER(50),
    //其他设备
    OTHER_DEVICE(51),
    // 个人清洁设备
    PERSONAL_CLEANER(52),
    // 机器人
    ROBOT(53),
    // 柜子
    CABINET(54),
    // 风扇
    ELECTRIC_FAN(55),
    // 健身器械
    FITNESS_EQUIPMENT(56),
    //窗式空调
    WINDOW_AIR_CONDITIONER(57),
    //冰吧
    ICE_BAR(58),
    //智能音箱
    SMART_SPEAKER(59),
    //厨房热水器
    KITCHEN_WATER_HEATER(60),
    // 花洒
    SHOWER(61),
    // 水处理设备
    WATER_TREATMENT_DEVICE(62);

    private final int id;

    uSDKDeviceTypeConst(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public String getValue() {
        return String.format("%02X", id);
    }

    /**
     * The kind of that id; UNKNOWN for an id no kind has.
     */
    public static uSDKDeviceTypeConst getInstance(int id) {
        for (uSDKDeviceTypeConst type : values()) {
            if (type.id == id) {
                return type;
            }
        }
        return UNKNOWN;
    }

    /**
     * The kind of that name; UNKNOWN for a null or unknown name.
     */
    public static uSDKDeviceTypeConst getInstance(String name) {
        try {
            return valueOf(name);
        } catch (Exception e) {
            return UNKNOWN;
        }
    }
}
