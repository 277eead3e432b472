/*
 * Turns raw sensor readings and device type identifiers into display data for device cards.
 * Temperature, humidity, PM2.5, CO2 and ch2o readings are first sorted into level enums, and each
 * level is then mapped to a long or a short localized label. A type identifier is parsed into a
 * main type code and resolved against uSDKDeviceTypeConst, which then picks icons, default room
 * positions and value scaling. Three fixed demo devices (air conditioner, wash machine, fridge)
 * can be built as DeviceInfo and DemoProvider objects, and getVirtualDevCardByIndex joins the two
 * under the same index. getFormatValue is the shared last step that trims numeric strings; every
 * member is static and keeps no state.
 */
package com.galdarix.uhome.uplustv.seasia.util;

import android.content.Context;
import android.text.TextUtils;

import com.galdarix.uhome.core.DeviceUtils;
import com.galdarix.uhome.core.devices.base.UpcompatDeviceExtend;
import com.galdarix.uhome.core.devices.data.remote.AllDeviceWashMachineCmdManager;
import com.galdarix.uhome.core.singlecard.singleattr.DemoDevAttrEnum;
import com.galdarix.uhome.core.singlecard.singleattr.DemoDevAttrSwitch;
import com.galdarix.uhome.core.singlecard.singleattr.DemoDevAttrText;
import com.galdarix.uhome.core.singlecard.singleprovider.DemoProvider;
import com.galdarix.uhome.core.util.CommonUtil;
import com.galdarix.uhome.updevice.device.UpDevice;
import com.galdarix.uhome.updevice.device.compat.api.UpDeviceStatus;
import com.galdarix.uhome.updevice.entity.impl.DeviceBaseInfo;
import com.galdarix.uhome.updevice.toolkit.usdk.WifiDeviceHelper;
import com.galdarix.uhome.uplus.multiscreen.card.devcard.DevCard;
import com.galdarix.uhome.uplus.multiscreen.card.devcard.attr.DevAttrText;
import com.galdarix.uhome.uplus.multiscreen.card.devcard.devinterface.DevProvider;
import com.galdarix.uhome.uplus.multiscreen.data.model.DeviceBasic;
import com.galdarix.uhome.uplus.multiscreen.data.model.DeviceInfo;
import com.galdarix.uhome.uplus.multiscreen.device.LogicEngineDevice;
import com.galdarix.uhome.uplustv.seasia.R;
import com.galdarix.uhome.uplustv.seasia.device.VirtualDeviceInfo;
import com.galdarix.uhome.usdk.api.uSDKDeviceTypeConst;

import java.util.ArrayList;
import java.util.List;

public class DeviceUtil {

    /**
     * MAC addresses given by getVirtualDeviceInfoByIndex to the demo devices: the air conditioner
     * at index 0, the wash machine at index 1 and the fridge at index 2.
     */
    public static final String DEFAULT_MAC_CONDITIONER = "default_mac_conditioner";
    public static final String DEFAULT_MAC_WASH_MACHINE = "default_mac_wash_machine";
    public static final String DEFAULT_MAC_FRIDGE = "default_mac_fridge";

    public static final int DEFAULT_VALUE = -1000;

    /**
     * Inclusive upper bounds of the temperature bands in getTemperatureLevel: up to 4 is LEVEL_1,
     * above 4 up to 18 is LEVEL_2, above 18 up to 27 is LEVEL_3, above 27 up to 30 is LEVEL_4, and
     * above 30 is LEVEL_5.
     */
    private static final int TEMPERATURE_LEVEL_0 = 4;//寒冷
    private static final int TEMPERATURE_LEVEL_1 = 18;//凉爽
    private static final int TEMPERATURE_LEVEL_2 = 27;//舒适
    private static final int TEMPERATURE_LEVEL_3 = 30;//微热

    /**
     * Humidity band bounds for getHumidityLevel. Each band is open below and closed above, so 30
     * falls in LEVEL_1 and 30.1 in LEVEL_2, while readings at or below 0 fall in no band.
     */
    private static final int HUMIDITY_LEVEL_0 = 0;
    private static final int HUMIDITY_LEVEL_1 = 30;
    private static final int HUMIDITY_LEVEL_2 = 45;
    private static final int HUMIDITY_LEVEL_3 = 60;
    private static final int HUMIDITY_LEVEL_4 = 70;
    private static final int HUMIDITY_LEVEL_5 = 100;

    /**
     * PM2.5 band bounds for getPm25Level, with the same open-below, closed-above rule; there are
     * six bands, and everything above 300 is LEVEL_6.
     */
    private static final int PM25_LEVEL_0 = 0;
    private static final int PM25_LEVEL_1 = 35;
    private static final int PM25_LEVEL_2 = 75;
    private static final int PM25_LEVEL_3 = 150;
    private static final int PM25_LEVEL_4 = 200;
    private static final int PM25_LEVEL_5 = 300;

    /**
     * CO2 band bounds for getCO2Level; there are five bands, and everything above 5000 is LEVEL_5.
     */
    private static final int CO2_LEVEL_0 = 0;
    private static final int CO2_LEVEL_1 = 500;
    private static final int CO2_LEVEL_2 = 1000;
    private static final int CO2_LEVEL_3 = 2000;
    private static final int CO2_LEVEL_4 = 5000;

    /**
     * ch2o band bounds for getCh2oLevel; there are four bands, and everything above 100 is
     * LEVEL_4.
     */
    private static final int Ch2o_LEVEL_0 = 0;
    private static final int Ch2o_LEVEL_1 = 30;
    private static final int Ch2o_LEVEL_2 = 60;
    private static final int Ch2o_LEVEL_3 = 100;

    public enum ViewStatus {
        ON, OFF, DISABLE
    }

    /**
     * Each level enum lists its bands from the lowest reading to the highest, plus LEVEL_ERROR for
     * readings that match no band. The level helpers return LEVEL_ERROR instead of null, so the
     * text helpers never receive null from them.
     */
    public enum Pm25Level {
        LEVEL_1, LEVEL_2, LEVEL_3, LEVEL_4, LEVEL_5, LEVEL_6, LEVEL_ERROR
    }

    public enum CO2Level {
        LEVEL_1, LEVEL_2, LEVEL_3, LEVEL_4, LEVEL_5, LEVEL_ERROR
    }

    public enum Ch2oLevel {
        LEVEL_1, LEVEL_2, LEVEL_3, LEVEL_4, LEVEL_ERROR
    }

    public enum TemperatureLevel {
        LEVEL_1, LEVEL_2, LEVEL_3, LEVEL_4, LEVEL_5, LEVEL_ERROR
    }

    public enum HumidityLevel {
        LEVEL_1, LEVEL_2, LEVEL_3, LEVEL_4, LEVEL_5, LEVEL_ERROR
    }

    public static final String KEY_OFF_TO_SHUTDOWN = "offToShutdown";//关机后是否断电状态
    public static final String KEY_POWER = "onOffStatus";//开关状态
    public static final String KEY_CARD = "card";//DemoDevAttrText的FunctionType属性

    /**
     * 获取当前温度对应星级
     */
    public static TemperatureLevel getTemperatureLevel(float temp) {
        // Starts at LEVEL_ERROR, so any reading that no branch accepts keeps it: anything at or
        // below -273, and NaN, because every comparison with NaN is false. Example: 25.0 fails the
        // first two tests and passes "> 18 && <= 27", which gives LEVEL_3.
        TemperatureLevel level = TemperatureLevel.LEVEL_ERROR;
        if (temp > -273.0F && temp <= TEMPERATURE_LEVEL_0) {
            level = TemperatureLevel.LEVEL_1;
        } else if (temp > TEMPERATURE_LEVEL_0 && temp <= TEMPERATURE_LEVEL_1) {
            level = TemperatureLevel.LEVEL_2;
        } else if (temp > TEMPERATURE_LEVEL_1 && temp <= TEMPERATURE_LEVEL_2) {
            level = TemperatureLevel.LEVEL_3;
        } else if (temp > TEMPERATURE_LEVEL_2 && temp <= TEMPERATURE_LEVEL_3) {
            level = TemperatureLevel.LEVEL_4;
        } else if (temp > TEMPERATURE_LEVEL_3) {
            level = TemperatureLevel.LEVEL_5;
        }
        return level;
    }

    public static HumidityLevel getHumidityLevel(float humidity) {
        // Example: 52 passes "> 45 && <= 60" and gives LEVEL_3. Zero or a negative reading matches
        // no branch and stays LEVEL_ERROR, while anything over 70, including values over 100, is
        // LEVEL_5.
        HumidityLevel level = HumidityLevel.LEVEL_ERROR;
        if (humidity > HUMIDITY_LEVEL_0 && humidity <= HUMIDITY_LEVEL_1) {
            level = HumidityLevel.LEVEL_1;
        } else if (humidity > HUMIDITY_LEVEL_1 && humidity <= HUMIDITY_LEVEL_2) {
            level = HumidityLevel.LEVEL_2;
        } else if (humidity > HUMIDITY_LEVEL_2 && humidity <= HUMIDITY_LEVEL_3) {
            level = HumidityLevel.LEVEL_3;
        } else if (humidity > HUMIDITY_LEVEL_3 && humidity <= HUMIDITY_LEVEL_4) {
            level = HumidityLevel.LEVEL_4;
        } else if (humidity > HUMIDITY_LEVEL_4) {
            level = HumidityLevel.LEVEL_5;
        }
        return level;
    }

    public static Pm25Level getPm25Level(float pm25) {
        // A reading of exactly 0 is LEVEL_ERROR, not LEVEL_1, because the first band excludes its
        // lower bound; 32 gives LEVEL_1 and 75 gives LEVEL_2.
        Pm25Level level = Pm25Level.LEVEL_ERROR;
        if (pm25 > PM25_LEVEL_0 && pm25 <= PM25_LEVEL_1) {
            level = Pm25Level.LEVEL_1;
        } else if (pm25 > PM25_LEVEL_1 && pm25 <= PM25_LEVEL_2) {
            level = Pm25Level.LEVEL_2;
        } else if (pm25 > PM25_LEVEL_2 && pm25 <= PM25_LEVEL_3) {
            level = Pm25Level.LEVEL_3;
        } else if (pm25 > PM25_LEVEL_3 && pm25 <= PM25_LEVEL_4) {
            level = Pm25Level.LEVEL_4;
        } else if (pm25 > PM25_LEVEL_4 && pm25 <= PM25_LEVEL_5) {
            level = Pm25Level.LEVEL_5;
        } else if (pm25 > PM25_LEVEL_5) {
            level = Pm25Level.LEVEL_6;
        }
        return level;
    }

    public static CO2Level getCO2Level(float co2) {
        // Example: 896 passes "> 500 && <= 1000" and gives LEVEL_2; 0 and negative readings stay
        // LEVEL_ERROR.
        CO2Level level = CO2Level.LEVEL_ERROR;
        if (co2 > CO2_LEVEL_0 && co2 <= CO2_LEVEL_1) {
            level = CO2Level.LEVEL_1;
        } else if (co2 > CO2_LEVEL_1 && co2 <= CO2_LEVEL_2) {
            level = CO2Level.LEVEL_2;
        } else if (co2 > CO2_LEVEL_2 && co2 <= CO2_LEVEL_3) {
            level = CO2Level.LEVEL_3;
        } else if (co2 > CO2_LEVEL_3 && co2 <= CO2_LEVEL_4) {
            level = CO2Level.LEVEL_4;
        } else if (co2 > CO2_LEVEL_4) {
            level = CO2Level.LEVEL_5;
        }
        return level;
    }

    public static Ch2oLevel getCh2oLevel(float ch2o) {
        // The bands are compared with the value exactly as it is passed in. For example, 45 gives
        // LEVEL_2 and 0 stays LEVEL_ERROR.
        Ch2oLevel level = Ch2oLevel.LEVEL_ERROR;
        if (ch2o > Ch2o_LEVEL_0 && ch2o <= Ch2o_LEVEL_1) {
            level = Ch2oLevel.LEVEL_1;
        } else if (ch2o > Ch2o_LEVEL_1 && ch2o <= Ch2o_LEVEL_2) {
            level = Ch2oLevel.LEVEL_2;
        } else if (ch2o > Ch2o_LEVEL_2 && ch2o <= Ch2o_LEVEL_3) {
            level = Ch2oLevel.LEVEL_3;
        } else if (ch2o > Ch2o_LEVEL_3) {
            level = Ch2oLevel.LEVEL_4;
        }
        return level;
    }

    /**
     * Gives the long label for a temperature level. The level must not be null, because a switch
     * on a null enum throws NullPointerException; LEVEL_ERROR shares the default no-data string.
     */
    public static String getTempText(Context context, TemperatureLevel level) {
        switch (level) {
            case LEVEL_1:
                return context.getString(R.string.temp_level_1);
            case LEVEL_2:
                return context.getString(R.string.temp_level_2);
            case LEVEL_3:
                return context.getString(R.string.temp_level_3);
            case LEVEL_4:
                return context.getString(R.string.temp_level_4);
            case LEVEL_5:
                return context.getString(R.string.temp_level_5);
            case LEVEL_ERROR:
            default:
                return context.getString(R.string.data_null_short);
        }
    }

    /**
     * 室内温度 程度描述
     */
    public static String getSmallTempText(Context context, TemperatureLevel level) {
        // Gives a short three-grade label on a scale that is symmetric around the middle band: the
        // coldest and hottest bands read as bad, the next band in on each side as good, and only
        // LEVEL_3 as fine.
        switch (level) {
            case LEVEL_1:
            case LEVEL_5:
                return context.getString(R.string.level_bad);
            case LEVEL_2:
            case LEVEL_4:
                return context.getString(R.string.level_good);
            case LEVEL_3:
                return context.getString(R.string.level_fine);
            case LEVEL_ERROR:
            default:
                return context.getString(R.string.data_null_short);
        }
    }


    /**
     * Gives one string resource per humidity band. LEVEL_ERROR and any unhandled value give the
     * short no-data string, and a null level throws.
     */
    public static String getHumidityText(Context context, HumidityLevel level) {
        switch (level) {
            case LEVEL_1:
                return context.getString(R.string.humidity_level_1);
            case LEVEL_2:
                return context.getString(R.string.humidity_level_2);
            case LEVEL_3:
                return context.getString(R.string.humidity_level_3);
            case LEVEL_4:
                return context.getString(R.string.humidity_level_4);
            case LEVEL_5:
                return context.getString(R.string.humidity_level_5);
            case LEVEL_ERROR:
            default:
                return context.getString(R.string.data_null_short);
        }
    }

    /**
     * 室内湿度 程度描述
     */
    public static String getSmallHumidityText(Context context, HumidityLevel level) {
        // Uses the same symmetric grading as getSmallTempText: LEVEL_3 is the only fine band, and
        // both extremes are bad.
        switch (level) {
            case LEVEL_1:
            case LEVEL_5:
                return context.getString(R.string.level_bad);
            case LEVEL_2:
            case LEVEL_4:
                return context.getString(R.string.level_good);
            case LEVEL_3:
                return context.getString(R.string.level_fine);
            case LEVEL_ERROR:
            default:
                return context.getString(R.string.data_null_short);
        }
    }

    /**
     * Gives the long PM2.5 label, with a separate string for each of the six bands.
     */
    public static String getPM25Text(Context context, Pm25Level level) {
        switch (level) {
            case LEVEL_1:
                return context.getString(R.string.pm25_level_1);
            case LEVEL_2:
                return context.getString(R.string.pm25_level_2);
            case LEVEL_3:
                return context.getString(R.string.pm25_level_3);
            case LEVEL_4:
                return context.getString(R.string.pm25_level_4);
            case LEVEL_5:
                return context.getString(R.string.pm25_level_5);
            case LEVEL_6:
                return context.getString(R.string.pm25_level_6);
            case LEVEL_ERROR:
            default:
                return context.getString(R.string.data_null_short);
        }
    }

    /**
     * 室内PM2.5 程度描述
     */
    public static String getSmallPM25Text(Context context, Pm25Level level) {
        // Unlike temperature and humidity, this scale runs one way, with lower readings better:
        // LEVEL_1 is fine, LEVEL_2 good, LEVEL_3 mid, and the top three bands all read as bad.
        switch (level) {
            case LEVEL_1:
                return context.getString(R.string.level_fine);
            case LEVEL_2:
                return context.getString(R.string.level_good);
            case LEVEL_3:
                return context.getString(R.string.level_mid);
            case LEVEL_4:
            case LEVEL_5:
            case LEVEL_6:
                return context.getString(R.string.level_bad);
            case LEVEL_ERROR:
            default:
                return context.getString(R.string.data_null_short);
        }
    }

    /**
     * Gives the long CO2 label, one resource per band; a null level throws NullPointerException at
     * the switch.
     */
    public static String getCO2Text(Context context, CO2Level level) {
        switch (level) {
            case LEVEL_1:
                return context.getString(R.string.co2_level_1);
            case LEVEL_2:
                return context.getString(R.string.co2_level_2);
            case LEVEL_3:
                return context.getString(R.string.co2_level_3);
            case LEVEL_4:
                return context.getString(R.string.co2_level_4);
            case LEVEL_5:
                return context.getString(R.string.co2_level_5);
            case LEVEL_ERROR:
            default:
                return context.getString(R.string.data_null_short);
        }
    }

    /**
     * 二氧化碳 程度描述
     */
    public static String getSmallCO2Text(Context context, CO2Level level) {
        // Grades one way like the PM2.5 scale, so LEVEL_4 and LEVEL_5 both map to bad.
        switch (level) {
            case LEVEL_1:
                return context.getString(R.string.level_fine);
            case LEVEL_2:
                return context.getString(R.string.level_good);
            case LEVEL_3:
                return context.getString(R.string.level_mid);
            case LEVEL_4:
            case LEVEL_5:
                return context.getString(R.string.level_bad);
            case LEVEL_ERROR:
            default:
                return context.getString(R.string.data_null_short);
        }
    }

    /**
     * Gives the long ch2o label, one resource for each of the four bands, with no-data for
     * LEVEL_ERROR.
     */
    public static String getCh2oText(Context context, Ch2oLevel level) {
        switch (level) {
            case LEVEL_1:
                return context.getString(R.string.ch2o_level_1);
            case LEVEL_2:
                return context.getString(R.string.ch2o_level_2);
            case LEVEL_3:
                return context.getString(R.string.ch2o_level_3);
            case LEVEL_4:
                return context.getString(R.string.ch2o_level_4);
            case LEVEL_ERROR:
            default:
                return context.getString(R.string.data_null_short);
        }
    }

    /**
     * 甲醛 程度描述
     */
    public static String getSmallCh2oText(Context context, Ch2oLevel level) {
        // Grades the four bands one way; only LEVEL_4 reads as bad.
        switch (level) {
            case LEVEL_1:
                return context.getString(R.string.level_fine);
            case LEVEL_2:
                return context.getString(R.string.level_good);
            case LEVEL_3:
                return context.getString(R.string.level_mid);
            case LEVEL_4:
                return context.getString(R.string.level_bad);
            case LEVEL_ERROR:
            default:
                return context.getString(R.string.data_null_short);
        }
    }

    /**
     * Builds the DeviceInfo for demo index 0, 1 or 2 by pairing a fixed type identifier, one of
     * the DEFAULT_MAC_* addresses and a localized display name. The same index picks the matching
     * attribute set in getDevProvider.
     */
    public static DeviceInfo getVirtualDeviceInfoByIndex(Context context, int index) {
        String typeId = "";
        String macAddress = "";
        String displayName = "";
        // Any other index matches no case, so the result is still built, but with an empty type
        // identifier, MAC address and display name.
        switch (index) {
            case 0:
                typeId = "2008610800820324021200118009090000000000000000000000000000000040";
                macAddress = DEFAULT_MAC_CONDITIONER;
                displayName = context.getString(R.string.air_conditionor);
                break;
            case 1:
                typeId = "201c51890c31c308050100218001654500000001000000000000000000000040";
                macAddress = DEFAULT_MAC_WASH_MACHINE;
                displayName = context.getString(R.string.wash_machine);
                break;
            case 2:
                typeId = "200861051c40850401283b7a605d220000004ae85cb53beb1b9ce290d472ed40";
                macAddress = DEFAULT_MAC_FRIDGE;
                displayName = context.getString(R.string.fridge);
                break;
        }
        // The first constructor argument is an empty string, so the MAC address and type
        // identifier are all that this DeviceBaseInfo carries.
        DeviceBaseInfo base = new DeviceBaseInfo("", macAddress);
        base.setTypeId(typeId);

        // getVirtualDevCardByIndex later sets the position through getBasic(), so a DeviceBasic
        // has to be attached here before the info is returned.
        VirtualDeviceInfo deviceInfo = new VirtualDeviceInfo(base);
        DeviceBasic basic = new DeviceBasic();
        basic.setDisplayName(displayName);
        deviceInfo.setBasic(basic);

        return deviceInfo;
    }

    /**
     * Builds a complete demo card: the DeviceInfo from getVirtualDeviceInfoByIndex, a room
     * position that defaults to the living room when the caller passes null or empty, and the
     * DemoProvider for the same index.
     */
    public static DevCard getVirtualDevCardByIndex(Context context, int cardIndex, String position) {
        DeviceInfo deviceInfo = getVirtualDeviceInfoByIndex(context, cardIndex);
        DevCard card = new DevCard(deviceInfo);
        if (TextUtils.isEmpty(position)) {
            position = context.getResources().getString(R.string.living_room);
        }
        // Depends on the DeviceBasic that getVirtualDeviceInfoByIndex attaches for every index,
        // including indexes it does not recognise.
        card.getDeviceInfo().getBasic().setPosition(position);

        // Only indexes 0 to 2 get a provider here. Any other index leaves the card with whatever
        // provider DevCard starts with, even though getDevProvider would return an unfilled
        // DemoProvider for it.
        switch (cardIndex) {
            case 0:
                card.setProvider(getDevProvider(context, 0));
                break;
            case 1:
                card.setProvider(getDevProvider(context, 1));
                break;
            case 2:
                card.setProvider(getDevProvider(context, 2));
                break;
        }

        return card;
    }

    /**
     * Fills a new DemoProvider with fixed demo attributes for the device at the given index: text
     * readings, one enum and switches, each appended in display order. Each case marks its first
     * text attribute with KEY_CARD, and the air conditioner and wash machine also mark one switch
     * with KEY_POWER; an unknown index returns the provider with only what its constructor sets
     * up.
     */
    public static DemoProvider getDevProvider(Context context, int index) {
        DemoProvider devProvider = new DemoProvider(context);

        switch (index) {
            case 0:
                // The demo readings are strings: 25 degrees, 52 percent, PM2.5 32, ch2o 0.02 and
                // CO2 896. Parsed and passed through the level helpers, they give temperature
                // LEVEL_3, humidity LEVEL_3, PM2.5 LEVEL_1 and CO2 LEVEL_2.
                DemoDevAttrText indoorTemperature = new DemoDevAttrText(context.getString(R.string.indoor_dev_temperature), "℃", "25");
                indoorTemperature.setFunctionType(KEY_CARD);
                devProvider.getDevAttrTextList().add(indoorTemperature);
                devProvider.getDevAttrTextList().add(new DemoDevAttrText(context.getString(R.string.indoor_dev_humidity), "%", "52"));
                devProvider.getDevAttrTextList().add(new DemoDevAttrText(context.getString(R.string.indoor_dev_pm25), "", "32"));
                devProvider.getDevAttrTextList().add(new DemoDevAttrText(context.getString(R.string.indoor_dev_ch2o), "", "0.02"));
                devProvider.getDevAttrTextList().add(new DemoDevAttrText(context.getString(R.string.indoor_dev_co2), "", "896"));
                DemoDevAttrEnum settingTemperature = new DemoDevAttrEnum(context.getString(R.string.setting_temperature), "℃", "25");
                // The loop runs from 16 to 30 inclusive, so the setting temperature offers 15
                // choices, and the starting value 25 is one of them.
                List<String> temList = new ArrayList<>();
                for (int i = 16; i <= 30; i++) {
                    temList.add(String.valueOf(i));
                }
                settingTemperature.setValueRange(temList);
                devProvider.getDevAttrEnumList().add(settingTemperature);
                DemoDevAttrSwitch boot = new DemoDevAttrSwitch(context.getString(R.string.boot), "", "");
                // The power switch starts on. Refrigeration is on but disabled, and heating and
                // dehumidification get no setOn or setEnable call at all.
                boot.setOn(true);
                boot.setFunctionType(KEY_POWER);
                // Icons are given as resource name strings, not R.drawable ids, so the compiler
                // does not catch a renamed drawable here.
                boot.setIconResName("ic_mode_boot");
                boot.setIconSeletedResName("ic_mode_boot_selected");
                devProvider.getDevAttrSwitchList().add(boot);
                DemoDevAttrSwitch refrigeration = new DemoDevAttrSwitch(context.getString(R.string.refrigeration), "", "");
                refrigeration.setOn(true);
                refrigeration.setEnable(false);
                refrigeration.setIconResName("ic_mode_cold");
                refrigeration.setIconSeletedResName("ic_mode_cold_selected");
                devProvider.getDevAttrSwitchList().add(refrigeration);
                DemoDevAttrSwitch heating = new DemoDevAttrSwitch(context.getString(R.string.heating), "", "");
                heating.setIconResName("ic_mode_hot");
                heating.setIconSeletedResName("ic_mode_hot_selected");
                devProvider.getDevAttrSwitchList().add(heating);
                DemoDevAttrSwitch dehumidification = new DemoDevAttrSwitch(context.getString(R.string.dehumidification), "", "");
                dehumidification.setIconResName("ic_mode_arefaction");
                dehumidification.setIconSeletedResName("ic_mode_arefaction_selected");
                devProvider.getDevAttrSwitchList().add(dehumidification);
                break;
            case 1:
                // The wash machine's headline value is 50, with the localized minute string as its
                // unit. The second text attribute holds a localized mode string instead of a
                // number.
                DemoDevAttrText remainTime = new DemoDevAttrText(context.getString(R.string.remain_time), context.getString(R.string.minute_all), "50");
                remainTime.setFunctionType(KEY_CARD);
                devProvider.getDevAttrTextList().add(remainTime);
                devProvider.getDevAttrTextList().add(new DemoDevAttrText(context.getString(R.string.model_washing), "", context.getString(R.string.model_remind_washing)));
                DemoDevAttrSwitch on = new DemoDevAttrSwitch(context.getString(R.string.boot), "", "");
                on.setOn(true);
                on.setFunctionType(KEY_POWER);
                on.setIconResName("ic_mode_boot");
                on.setIconSeletedResName("ic_mode_boot_selected");
                devProvider.getDevAttrSwitchList().add(on);
                // This switch is labelled with the continue string and starts on, next to the
                // power switch, which also starts on.
                DemoDevAttrSwitch startOrStop = new DemoDevAttrSwitch(context.getString(R.string.btn_continue), "", "");
                startOrStop.setOn(true);
                startOrStop.setIconResName("ic_start");
                startOrStop.setIconSeletedResName("ic_start_selected");
                devProvider.getDevAttrSwitchList().add(startOrStop);
                break;
            case 2:
                // The fridge's text values are 5, -18 and -10 degrees. None of its switches uses
                // KEY_POWER, and only the intelligence switch starts on.
                DemoDevAttrText fridging = new DemoDevAttrText(context.getString(R.string.fridging_temperature), "℃", "5");
                fridging.setFunctionType(KEY_CARD);
                devProvider.getDevAttrTextList().add(fridging);
                devProvider.getDevAttrTextList().add(new DemoDevAttrText(context.getString(R.string.freezing_temperature), "℃", "-18"));
                devProvider.getDevAttrTextList().add(new DemoDevAttrText(context.getString(R.string.convertible_temperature), "℃", "-10"));
                DemoDevAttrSwitch quickCooling = new DemoDevAttrSwitch(context.getString(R.string.turbo_cooling), "", "");
                quickCooling.setIconResName("ic_mode_quick_cooling");
                quickCooling.setIconSeletedResName("ic_mode_quick_cooling_selected");
                devProvider.getDevAttrSwitchList().add(quickCooling);
                DemoDevAttrSwitch quickFreeze = new DemoDevAttrSwitch(context.getString(R.string.turbo_freezing), "", "");
                quickFreeze.setIconResName("ic_mode_quick_freeze");
                quickFreeze.setIconSeletedResName("ic_mode_quick_freeze_selected");
                devProvider.getDevAttrSwitchList().add(quickFreeze);
                DemoDevAttrSwitch intelligence = new DemoDevAttrSwitch(context.getString(R.string.intelligence), "", "");
                intelligence.setOn(true);
                intelligence.setIconResName("ic_mode_intelligent");
                intelligence.setIconSeletedResName("ic_mode_intelligent_selected");
                devProvider.getDevAttrSwitchList().add(intelligence);
                DemoDevAttrSwitch holiday = new DemoDevAttrSwitch(context.getString(R.string.holiday), "", "");
                holiday.setIconResName("ic_mode_holiday");
                holiday.setIconSeletedResName("ic_mode_holiday_selected");
                devProvider.getDevAttrSwitchList().add(holiday);
                break;
            default:
                break;
        }

        return devProvider;
    }

    /**
     * Maps a device status to a string resource id and falls back to offline for any status not
     * listed. up_status must not be null, because a switch on null throws NullPointerException.
     */
    public static int getTextResIdByDeviceStatus(UpDeviceStatus up_status) {
        int textDeviceStaturs = R.string.offline;
        switch (up_status) {
            case OFFLINE:
                textDeviceStaturs = R.string.offline;
                break;
            case STANDBY:
                textDeviceStaturs = R.string.standby;
                break;
            case RUNNING:
                textDeviceStaturs = R.string.running;
                break;
            case ALARM:
                textDeviceStaturs = R.string.alarm;
                break;
        }
        return textDeviceStaturs;
    }

    /**
     * Scans every uSDKDeviceTypeConst value in declaration order and returns the first whose getId
     * equals mainTypeCode, or UNKNOWN when none does. Callers pass in the main type code parsed
     * from a type identifier.
     */
    public static uSDKDeviceTypeConst getDeviceTypeConst(int mainTypeCode) {
        uSDKDeviceTypeConst deviceType = uSDKDeviceTypeConst.UNKNOWN;

        uSDKDeviceTypeConst[] arr = uSDKDeviceTypeConst.values();
        for (int i = 0; i < arr.length; i++) {
            if (arr[i].getId() == mainTypeCode) {
                deviceType = arr[i];
                break;
            }
        }

        return deviceType;
    }

    /**
     * True only for the three air-conditioner type constants; any other main type code, or an
     * unrecognised one, gives false.
     */
    public static boolean isAirCondition(String typeId) {
        boolean result = false;
        uSDKDeviceTypeConst deviceType = getDeviceTypeConst(WifiDeviceHelper.parseMainTypeCodeFromTypeId(typeId));
        switch (deviceType) {
            case SPLIT_AIRCONDITION:
            case PACKAGE_AIRCONDITION:
            case COMMERCIAL_AIRCONDITION:
                result = true;
                break;
        }
        return result;
    }

    /**
     * True only when the type identifier resolves to RANGE_HOOD; every other type, UNKNOWN
     * included, gives false.
     */
    public static boolean isCard2Param(String typeId) {
        boolean result = false;
        uSDKDeviceTypeConst deviceType = getDeviceTypeConst(WifiDeviceHelper.parseMainTypeCodeFromTypeId(typeId));
        switch (deviceType) {
            case RANGE_HOOD:
                result = true;
                break;
        }
        return result;
    }

    /**
     * Picks the list icon for a type identifier. Two exact identifiers, compared
     * case-insensitively, go straight to the wash machine icon before any parsing; one of them is
     * the identifier getVirtualDeviceInfoByIndex gives the demo wash machine. Every other
     * identifier goes through its main type code.
     */
    public static int getIconResIdByTypeId(String typeId) {
        int iconResId = R.drawable.ic_dev_unknown;
        if ("201c51890c31c308050100218001654500000001000000000000000000000040".equalsIgnoreCase(typeId)
                || "201c51890c31c308050100218001654500000002000000000000000000000040".equalsIgnoreCase(typeId)) {
            return R.drawable.ic_dev_wash_machine;
        }

        int mainTypeCode = WifiDeviceHelper.parseMainTypeCodeFromTypeId(typeId);
        WifiDeviceHelper.parseMiddleTypeCodeFromTypeId(typeId);

        uSDKDeviceTypeConst deviceType = getDeviceTypeConst(mainTypeCode);
        switch (deviceType) {
            case SPLIT_AIRCONDITION:
                iconResId = R.drawable.ic_dev_air_conditioner_hang;
                break;
            case PACKAGE_AIRCONDITION:
                iconResId = R.drawable.ic_dev_air_conditioner;
                break;
            case COMMERCIAL_AIRCONDITION:
                iconResId = R.drawable.ic_dev_air_central_conditioner;
                break;
            case FRIDGE:
                iconResId = R.drawable.ic_dev_fridge;
                break;
            case DRUM_WASHING_MACHINE://滚筒洗衣机
            case PULSATOR_WASHING_MACHINE://波轮洗衣机
                // The wash machine checks run in a fixed order: isDoubleRoller, then isDoubleWave,
                // then isRoller, and anything left gets the single pulsator icon. Both washing
                // machine main types share this chain.
                if (AllDeviceWashMachineCmdManager.getInstance().isDoubleRoller(typeId))
                    iconResId = R.drawable.ic_dev_wash_machine_double;
                else if (AllDeviceWashMachineCmdManager.getInstance().isDoubleWave(typeId))
                    iconResId = R.drawable.ic_dev_wash_machine_pulsator_double;
                else if (AllDeviceWashMachineCmdManager.getInstance().isRoller(typeId))
                    iconResId = R.drawable.ic_dev_wash_machine;
                else
                    iconResId = R.drawable.ic_dev_wash_machine_pulsator;
                break;
            default:
                // Any type not listed, UNKNOWN included, gets the generic unknown icon.
                iconResId = R.drawable.ic_dev_unknown;
                break;
        }
        return iconResId;
    }

    /**
     * Produces the display string for one text attribute of a card. For air conditioners, a
     * ch2oValue reading is divided by 1000, so "20" becomes 0.02 and shows as "0.02"; every other
     * value passes through unchanged. Both paths end in getFormatValue.
     */
    public static String getArgumentValue(Context context, boolean isUpCmd, String typeId, DevAttrText devAttrText) {
        String value = "";
        // A demo card (the grid passes isVirtualDevice) shows the attribute's name, which is its
        // demo value, unformatted. devAttrText must not be null on either path.
        if (isUpCmd) return devAttrText.getAttrName();

        int mainTypeCode = WifiDeviceHelper.parseMainTypeCodeFromTypeId(typeId);
        uSDKDeviceTypeConst deviceType = getDeviceTypeConst(mainTypeCode);
        String key = devAttrText.getAttrName();
        String text = devAttrText.getValue();
        // Records that value has already been derived, so the raw text below must not overwrite
        // it.
        boolean unFormat = false;
        switch (deviceType) {
            case SPLIT_AIRCONDITION:
            case PACKAGE_AIRCONDITION:
            case COMMERCIAL_AIRCONDITION:

                if ("ch2oValue".equals(key)) {
                    unFormat = true;
                    value = String.valueOf(CommonUtil.getFloatValue(text) / 1000f);
                }
                break;
            default:
                break;
        }

        if (!unFormat) {
            value = text;
        }
        return getFormatValue(value);
    }

    /**
     * 获取各类格式化数值
     */
    public static String getArgumentValue(String typeId, String key, String text) {
        String value = "";
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(text)) {
            return value;
        }

        int mainTypeCode = WifiDeviceHelper.parseMainTypeCodeFromTypeId(typeId);
        WifiDeviceHelper.parseMiddleTypeCodeFromTypeId(typeId);
        uSDKDeviceTypeConst deviceType = getDeviceTypeConst(mainTypeCode);
        switch (deviceType) {
            case SPLIT_AIRCONDITION:
            case PACKAGE_AIRCONDITION:
            case COMMERCIAL_AIRCONDITION:

                if ("ch2oValue".equals(key)) {
                    // Example: text "50" gives 50 / 1000 = 0.05, and String.valueOf turns that
                    // into "0.05", which getFormatValue keeps as it is.
                    value = String.valueOf(CommonUtil.getFloatValue(text) / 1000f);
                }
                break;
            default:
                break;
        }

        return getFormatValue(value);
    }

    /**
     * Card-sized counterpart of getIconResIdByTypeId. It uses the same shortcut identifiers and
     * the same wash machine check order, and each branch returns the _card variant of the
     * drawable, so the two methods need matching changes when a device type is added.
     */
    public static int getCardIconResIdByTypeId(String typeId) {
        int iconResId = R.drawable.ic_dev_unknown_card;
        if ("201c51890c31c308050100218001654500000001000000000000000000000040".equalsIgnoreCase(typeId)
                || "201c51890c31c308050100218001654500000002000000000000000000000040".equalsIgnoreCase(typeId)) {
            return R.drawable.ic_dev_wash_machine_card;
        }

        int mainTypeCode = WifiDeviceHelper.parseMainTypeCodeFromTypeId(typeId);
        WifiDeviceHelper.parseMiddleTypeCodeFromTypeId(typeId);

        uSDKDeviceTypeConst deviceType = getDeviceTypeConst(mainTypeCode);
        switch (deviceType) {
            case SPLIT_AIRCONDITION:
                iconResId = R.drawable.ic_dev_air_conditioner_hang_card;
                break;
            case PACKAGE_AIRCONDITION:
                iconResId = R.drawable.ic_dev_air_conditioner_card;
                break;
            case COMMERCIAL_AIRCONDITION:
                iconResId = R.drawable.ic_dev_air_central_conditioner_card;
                break;
            case FRIDGE:
                iconResId = R.drawable.ic_dev_fridge_card;
                break;
            case DRUM_WASHING_MACHINE:
            case PULSATOR_WASHING_MACHINE:
                if (AllDeviceWashMachineCmdManager.getInstance().isDoubleRoller(typeId))
                    iconResId = R.drawable.ic_dev_wash_machine_double_card;
                else if (AllDeviceWashMachineCmdManager.getInstance().isDoubleWave(typeId))
                    iconResId = R.drawable.ic_dev_wash_machine_pulsator_double_card;
                else if (AllDeviceWashMachineCmdManager.getInstance().isRoller(typeId))
                    iconResId = R.drawable.ic_dev_wash_machine_card;
                else
                    iconResId = R.drawable.ic_dev_wash_machine_pulsator_card;
                break;
            default:
                iconResId = R.drawable.ic_dev_unknown_card;
                break;
        }
        return iconResId;
    }

    /**
     * 区分伪设备卡片和真实设备卡片
     *
     * @param card
     * @return true:真实设备卡片
     */
    public static boolean isSupportDevCard(DevCard card) {
        // Each check guards the next dereference, so a null card, null DeviceInfo, null device or
        // empty type identifier gives false without reaching DeviceUtils.isSupportDevice. Only a
        // card that passes all of them and is accepted by that call counts as a real device card.
        return !(card == null ||
                card.getDeviceInfo() == null ||
                card.getDeviceInfo().getDevice() == null ||
                TextUtils.isEmpty(card.getDeviceInfo().getTypeId()) || !DeviceUtils.isSupportDevice(card.getDeviceInfo().getTypeId()));
    }

    /**
     * 检查并修改卡片的"位置"信息
     *
     * @param context
     * @param card    不能为空
     */
    public static void checkDevCardPosition(Context context, DevCard card) {
        // The card, its DeviceInfo and its DeviceBasic must all be non-null. A position that is
        // already set is never overwritten.
        String position = card.getDeviceInfo().getBasic().getPosition();
        if (!TextUtils.isEmpty(position)) return;

        String typeId = card.getDeviceInfo().getTypeId();
        int mainTypeCode = WifiDeviceHelper.parseMainTypeCodeFromTypeId(typeId);
        WifiDeviceHelper.parseMiddleTypeCodeFromTypeId(typeId);
        uSDKDeviceTypeConst deviceType = getDeviceTypeConst(mainTypeCode);
        // Air conditioners default to the living room, washing machines to the bathroom and
        // fridges to the kitchen. Any other type keeps its null or empty position, which is
        // written back unchanged.
        switch (deviceType) {
            case SPLIT_AIRCONDITION:
            case PACKAGE_AIRCONDITION:
            case COMMERCIAL_AIRCONDITION:
                position = context.getString(R.string.living_room);
                break;
            case DRUM_WASHING_MACHINE:
            case PULSATOR_WASHING_MACHINE:
                position = context.getString(R.string.bath_room);
                break;
            case FRIDGE:
                position = context.getString(R.string.kitchen);
                break;
        }

        card.getDeviceInfo().getBasic().setPosition(position);
    }

    /**
     * 获取室内环境数据
     *
     * @param list
     * @return 1.室内温度 2.室内湿度 3.室内pm2.5 4.二氧化碳 5.甲醛
     */
    public static String[] getIndoorAirData(List<DevCard> list) {

        // Five slots, in the order temperature, humidity, PM2.5, CO2, ch2o; a slot is "" when no
        // card supplied that reading.
        String[] tansArgs = new String[5];

        String indoor_temp = "";//室内温度
        String indoor_humi = "";//室内湿度
        String indoor_pm25 = "";//pm2.5
        String indoor_co2 = "";//二氧化碳
        String indoor_ch2o = "";//甲醛

        // Priorities start at -1, so the first non-empty reading for a field is taken. Every air
        // conditioner uses priority 7, so the "< 7" test lets the first online air conditioner in
        // list order fill each field and blocks later cards from replacing it.
        int temp_priority = -1;//室内温度优先级
        int humi_priority = -1;
        int pm25_priority = -1;
        int co2_priority = -1;
        int ch2o_priority = -1;

        // The list must not be null, and each card's getDeviceInfo() must be non-null, since it is
        // dereferenced before any check.
        for (DevCard card : list) {
            DevProvider devProvider = card.getProvider();
            String typeId = card.getDeviceInfo().getTypeId();
            // Cards with no provider or no type identifier are skipped.
            if (devProvider == null || TextUtils.isEmpty(typeId))
                continue;

            UpDeviceStatus deviceStatus = devProvider.getDeviceStatus();
            // A null status is treated like OFFLINE, so readings from offline devices or devices
            // with no status never reach the summary.
            if (deviceStatus == null || deviceStatus == UpDeviceStatus.OFFLINE)
                continue;

            int mainTypeCode = WifiDeviceHelper.parseMainTypeCodeFromTypeId(typeId);
            uSDKDeviceTypeConst deviceType = getDeviceTypeConst(mainTypeCode);

            List<DevAttrText> devAttrTextList = devProvider.getDevAttrTextList();
            if (devAttrTextList == null || devAttrTextList.isEmpty())
                continue;

            // Only the air-conditioner types have a case here; cards of any other type pass the
            // checks above but add nothing.
            switch (deviceType) {
                case SPLIT_AIRCONDITION:
                case PACKAGE_AIRCONDITION:
                case COMMERCIAL_AIRCONDITION:
                    // 空调数据的优先级为 7
                    for (DevAttrText text : devAttrTextList) {
                        String key = text.getAttrName();
                        String value = text.getValue();
                        if ("indoorTemperature".equals(key)) {
                            if (!TextUtils.isEmpty(value) && temp_priority < 7) {
                                temp_priority = 7;
                                indoor_temp = value;
                            }
                        } else if ("indoorHumidity".equals(key)) {
                            if (!TextUtils.isEmpty(value) && humi_priority < 7) {
                                humi_priority = 7;
                                indoor_humi = value;
                            }
                        } else if ("indoorPM2p5Value".equals(key)) {
                            if (!TextUtils.isEmpty(value) && pm25_priority < 7) {
                                pm25_priority = 7;
                                indoor_pm25 = value;
                            }
                        } else if ("co2Value".equals(key)) {
                            if (!TextUtils.isEmpty(value) && co2_priority < 7) {
                                co2_priority = 7;
                                indoor_co2 = value;
                            }
                        } else if ("ch2oValue".equals(key)) {
                            if (!TextUtils.isEmpty(value) && ch2o_priority < 7) {
                                ch2o_priority = 7;
                                // Unlike the other readings, ch2o is scaled through
                                // getArgumentValue here, so "30" becomes "0.03" before the final
                                // formatting.
                                indoor_ch2o = getArgumentValue(typeId, key, value);
                            }
                        }

                    }
                    break;
            }

        }

        // Formatting runs once at the end, so "26.0" is returned as "26", and a reading no card
        // supplied stays "".
        tansArgs[0] = getFormatValue(indoor_temp);
        tansArgs[1] = getFormatValue(indoor_humi);
        tansArgs[2] = getFormatValue(indoor_pm25);
        tansArgs[3] = getFormatValue(indoor_co2);
        tansArgs[4] = getFormatValue(indoor_ch2o);

        return tansArgs;
    }

    /**
     * Returns upDevice cast to LogicEngineDevice, or null when it is null or some other UpDevice
     * type, so callers must check for null.
     */
    public static LogicEngineDevice getLogicEngineDevice(UpDevice upDevice) {
        if (null == upDevice) return null;

        if (upDevice instanceof LogicEngineDevice) {
            return (LogicEngineDevice) upDevice;
        }

        return null;
    }

    /**
     * Uses the same cast-or-null pattern for UpcompatDeviceExtend; a null argument or a device of
     * another type gives null.
     */
    public static UpcompatDeviceExtend getUpcompatDeviceExtend(UpDevice upDevice) {
        if (null == upDevice) return null;

        if (upDevice instanceof UpcompatDeviceExtend) {
            return (UpcompatDeviceExtend) upDevice;
        }

        return null;
    }

    /**
     * Normalises a numeric string for display by parsing it as a float and dropping a trailing
     * ".0": "25.50" becomes "25.5" and "25.0" becomes "25". A string with no dot, or whose last
     * dot is its first character, such as ".5", is returned as it is, and null or empty gives "".
     */
    public static String getFormatValue(String value) {
        if (TextUtils.isEmpty(value)) {
            return "";
        } else if (value.lastIndexOf(".") > 0) {
            try {
                // Float formatting can change the text: precision is limited to a float's, and
                // magnitudes of ten million or more come back in exponent form, so "12345678.0"
                // becomes "1.2345678E7".
                value = String.valueOf(Float.parseFloat(value));
                if (value.endsWith(".0")) {
                    return value.substring(0, value.length() - 2);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return value;
    }
}
