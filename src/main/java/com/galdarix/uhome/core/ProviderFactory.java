/*
 * Picks a card provider for engine devices by looking up a JSON config name from the typeId. A
 * main#middle key in the special map wins over an entry keyed only by main type. A config yields
 * an EngineProvider, and no config yields a DefaultProvider. Devices that are not engine devices
 * get null.
 */
package com.galdarix.uhome.core;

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

public class ProviderFactory implements ProvierFactoryInterface {
    /**
     * Maps a main type id to a config file name. SparseArray.get returns null for a missing key.
     */
    private  final SparseArray<String> engineFactoryArray;
    private Map<String,String> mSpecialEngineBuilders;
    private Context context;

    public ProviderFactory(Context context) {
        this.context = context;
        engineFactoryArray = new SparseArray<>();
        mSpecialEngineBuilders = new HashMap<>();
        // Must run after both collections above are allocated.
        createEngineFactoryArray();
        createEngineFactoryHashMap();
    }

    @Override
    public DevProvider create(DeviceInfo deviceInfo) {
        DevProvider instance = null;
        final Object device = deviceInfo.getDevice();
        if (device instanceof UpEngineDevice) {
            final String typeId = deviceInfo.getTypeId();
            int mainType = WifiDeviceHelper.parseMainTypeCodeFromTypeId(typeId);
            int middleType = WifiDeviceHelper.parseMiddleTypeCodeFromTypeId(typeId);
            // Written in decimal: main 13 and middle 0x12 give "13#18", which maps to
            // airCondition.json.
            String key = String.valueOf(mainType)+"#"+String.valueOf(middleType);
            String config = mSpecialEngineBuilders.get(key);
            // A missing key returns null, which TextUtils.isEmpty treats as empty, so the
            // main-type table is tried next.
            if(TextUtils.isEmpty(config)){
              config = engineFactoryArray.get(mainType);
            }
            if(!TextUtils.isEmpty(config)){
                instance = new EngineProvider(context, config);
                ((BaseProvider) instance).setDeviceInfo(deviceInfo);
            }else{
                // An engine device whose main type has no config still gets a provider, so create
                // never returns null for engine devices.
                instance = new DefaultProvider();
                ((DefaultProvider) instance).setDeviceInfo(deviceInfo);
            }
        }
        return instance;
    }

    private void createEngineFactoryArray(){
        engineFactoryArray.put(uSDKDeviceTypeConst.FRIDGE.getId(),"fridge.json");
        // Split and package air conditioners share one config file.
        engineFactoryArray.put(uSDKDeviceTypeConst.SPLIT_AIRCONDITION.getId(),"airCondition.json");
        engineFactoryArray.put(uSDKDeviceTypeConst.PACKAGE_AIRCONDITION.getId(),"airCondition.json");
    }

    private void createEngineFactoryHashMap(){
        mSpecialEngineBuilders.put("13#18","airCondition.json");
    }

}
