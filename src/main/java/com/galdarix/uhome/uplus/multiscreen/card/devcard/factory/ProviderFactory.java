/*
 * Chooses the data provider for a device card from the device's type id. The main and middle type
 * codes parsed from the id are first looked up as a "main#middle" key in the special table, then
 * by main code alone. A match names an asset JSON file that backs an EngineProvider. An engine
 * device with no match gets a DefaultProvider, and a device that is not an UpEngineDevice gets
 * null. Both tables are filled once in the constructor and only read afterwards.
 */
package com.galdarix.uhome.uplus.multiscreen.card.devcard.factory;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;

import com.galdarix.uhome.updevice.device.logic.engine.UpEngineDevice;
import com.galdarix.uhome.updevice.toolkit.usdk.WifiDeviceHelper;
import com.galdarix.uhome.uplus.multiscreen.card.devcard.devinterface.DevProvider;
import com.galdarix.uhome.uplus.multiscreen.card.devcard.devinterface.ProvierFactoryInterface;
import com.galdarix.uhome.uplus.multiscreen.card.devcard.providers.base.BaseProvider;
import com.galdarix.uhome.uplus.multiscreen.card.devcard.providers.base.DefaultProvider;
import com.galdarix.uhome.uplus.multiscreen.card.devcard.providers.base.EngineProvider;
import com.galdarix.uhome.uplus.multiscreen.data.model.DeviceInfo;
import com.galdarix.uhome.usdk.api.uSDKDeviceTypeConst;

import java.util.HashMap;
import java.util.Map;

/**
 * provider的简单工厂类
 */
public class ProviderFactory implements ProvierFactoryInterface {

    private Context context;
    /**
     * Maps a main type code to a config file name; SparseArray.get returns null for an unmapped
     * code, which create treats as no match.
     */
    private final SparseArray<String> engineFactoryArray;
    /**
     * Keys are "main#middle" strings such as "33#5"; these entries take precedence over
     * engineFactoryArray.
     */
    private Map<String, String> mSpecialEngineBuilders;

    public ProviderFactory(Context context) {
        this.context = context;
        engineFactoryArray = new SparseArray<>();
        mSpecialEngineBuilders = new HashMap<>();
        createEngineFactoryArray();
        createEngineFactoryHashMap();
    }

    @Override
    public DevProvider create(DeviceInfo deviceInfo) {
        DevProvider devProvider = null;
        if (deviceInfo.getDevice() instanceof UpEngineDevice) {
            String typeId = deviceInfo.getTypeId();
            int mainTypeCode = WifiDeviceHelper.parseMainTypeCodeFromTypeId(typeId);
            int middleTypeCode = WifiDeviceHelper.parseMiddleTypeCodeFromTypeId(typeId);
            // Example: main code 33 and middle code 5 give key "33#5", which maps to
            // dehumidifier.json; main 33 with middle 2 has no special entry and falls back to the
            // main-code table.
            String key = String.valueOf(mainTypeCode) + "#" + String.valueOf(middleTypeCode);
            String configName = mSpecialEngineBuilders.get(key);
            // A null from the map means there is no special entry for this main and middle pair.
            if (TextUtils.isEmpty(configName)) {
                configName = engineFactoryArray.get(mainTypeCode);
            }
            if (!TextUtils.isEmpty(configName)) {
                // Only the config name and device info are set here; the attribute lists stay
                // empty until refreshAttrListByActual reads the config.
                devProvider = new EngineProvider(context, configName);
                ((BaseProvider)devProvider).setDeviceInfo(deviceInfo);
            } else {
                // The fallback reports status and cautions but returns null for all three
                // attribute lists.
                devProvider = new DefaultProvider();
                ((DefaultProvider)devProvider).setDeviceInfo(deviceInfo);
            }
        }
        return devProvider;
    }

    private void createEngineFactoryArray() {
        engineFactoryArray.put(uSDKDeviceTypeConst.FRIDGE.getId(), "fridge.json");//冰箱
        engineFactoryArray.put(uSDKDeviceTypeConst.SPLIT_AIRCONDITION.getId(), "airCondition.json");//分体空调
        engineFactoryArray.put(uSDKDeviceTypeConst.PACKAGE_AIRCONDITION.getId(), "airCondition.json");//中央空调
        engineFactoryArray.put(uSDKDeviceTypeConst.WATER_HEATER.getId(), "waterHeater.json");//电热水器
        engineFactoryArray.put(uSDKDeviceTypeConst.GAS_WATER_HEATER.getId(), "gasWaterHeater.json");//燃气热水器
        engineFactoryArray.put(uSDKDeviceTypeConst.NEW_WIND_DEVICE.getId(), "newWind.json");//新风
        engineFactoryArray.put(uSDKDeviceTypeConst.SECURITY_EQUIPMENT.getId(), "safetyCommon.json");//安全类设备
        engineFactoryArray.put(uSDKDeviceTypeConst.OVEN.getId(), "oven.json");//智能烤箱
        engineFactoryArray.put(uSDKDeviceTypeConst.DISH_WASHING_MACHINE.getId(), "disWasher.json");
        engineFactoryArray.put(39, "sweepRobot.json");
    }

    private void createEngineFactoryHashMap() {
        // Several keys can share one file; for example "13#18" reuses airCondition.json, which the
        // main-code table also uses.
        mSpecialEngineBuilders.put("33#1", "airPurifier.json");//空气净化器
        mSpecialEngineBuilders.put("33#5", "dehumidifier.json");//除湿机
        mSpecialEngineBuilders.put("13#18", "airCondition.json");//空调扇
        mSpecialEngineBuilders.put("34#5", "pureWaterCenter.json");//商用净水中心
        mSpecialEngineBuilders.put("34#3", "pureWaterCenterSoft.json");//商用软水中心
        mSpecialEngineBuilders.put("34#10", "pureWaterPipeLine.json");//商用管线
        mSpecialEngineBuilders.put("34#9", "pureWaterPreFilter.json");//商用前置
        mSpecialEngineBuilders.put("34#4", "pureWaterPurifier.json");//商用净水器
        mSpecialEngineBuilders.put("17#8", "safetyRain.json");//雨感
    }
}
