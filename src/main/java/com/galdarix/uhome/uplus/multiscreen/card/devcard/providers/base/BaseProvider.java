/*
 * Supplies a device card with its status, alarm flag and three attribute lists (text, switch and
 * enum). When a config name is set, refreshAttrListByActual reloads the lists from that asset JSON
 * through Gson. It can then drop entries the live UpEngineDevice does not expose, or switches
 * whose on value lies outside the attribute's value range. Finally it binds each remaining entry
 * to the current DeviceInfo. deviceInfo must be set, through the constructor or setDeviceInfo,
 * before the status or refresh calls, because both dereference it.
 */
package com.galdarix.uhome.uplus.multiscreen.card.devcard.providers.base;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galdarix.uhome.updevice.device.UpDevice;
import com.galdarix.uhome.updevice.device.compat.api.UpDeviceStatus;
import com.galdarix.uhome.updevice.device.logic.engine.UpEngineDevice;
import com.galdarix.uhome.uplus.base.Log;
import com.galdarix.uhome.uplus.logic.model.Attribute;
import com.galdarix.uhome.uplus.multiscreen.card.devcard.attr.DevAttrEnum;
import com.galdarix.uhome.uplus.multiscreen.card.devcard.attr.DevAttrSwitch;
import com.galdarix.uhome.uplus.multiscreen.card.devcard.attr.DevAttrText;
import com.galdarix.uhome.uplus.multiscreen.card.devcard.devinterface.DevProvider;
import com.galdarix.uhome.uplus.multiscreen.card.devcard.providers.ProviderAttrConfigBean;
import com.galdarix.uhome.uplus.multiscreen.card.list.R;
import com.galdarix.uhome.uplus.multiscreen.data.model.DeviceInfo;
import com.galdarix.uhome.uplus.multiscreen.utils.DeviceStatusHelper;
import com.galdarix.uhome.uplus.multiscreen.utils.ValueRangeHelper;

import io.reactivex.Observable;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 数据源提供的基类
 */
public abstract class BaseProvider implements DevProvider {

    protected Context context;
    /**
     * Asset file name; it is null when the DeviceInfo constructor is used, so
     * refreshAttrListByActual then reads no config.
     */
    protected String configName;
    protected DeviceInfo deviceInfo;
    /**
     * These lists start empty, but a config load may replace them with the parsed lists, which can
     * be null; that is why every user null-checks them.
     */
    protected List<DevAttrText> devAttrTextList;
    protected List<DevAttrSwitch> devAttrSwitchList;
    protected List<DevAttrEnum> devAttrEnumList;

    public BaseProvider(Context context, String configName) {
        this.context = context;
        this.configName = configName;
        this.devAttrTextList = new ArrayList<>();
        this.devAttrSwitchList = new ArrayList<>();
        this.devAttrEnumList = new ArrayList<>();
    }

    public BaseProvider(Context context, DeviceInfo deviceInfo) {
        this.context = context;
        this.deviceInfo = deviceInfo;
        this.devAttrTextList = new ArrayList<>();
        this.devAttrSwitchList = new ArrayList<>();
        this.devAttrEnumList = new ArrayList<>();
    }

    /**
     * The add methods recreate a list that a config load left null; addAll throws
     * NullPointerException if the argument itself is null.
     */
    public void addAttrTextList(List<DevAttrText> devAttrTextList) {
        if (this.devAttrTextList == null) {
            this.devAttrTextList = new ArrayList<>();
        }
        this.devAttrTextList.addAll(devAttrTextList);
    }

    public void addAttrText(DevAttrText devAttrText) {
        if (this.devAttrTextList == null) {
            this.devAttrTextList = new ArrayList<>();
        }
        this.devAttrTextList.add(devAttrText);
    }

    public void addAttrTextWithFunction(DevAttrSwitch devAttrSwitch) {
        if (this.devAttrSwitchList == null) {
            this.devAttrSwitchList = new ArrayList<>();
        }
        this.devAttrSwitchList.add(devAttrSwitch);
    }

    public void addAttrTextWithFunctionList(List<DevAttrSwitch> devAttrSwitchList) {
        if (this.devAttrSwitchList == null) {
            this.devAttrSwitchList = new ArrayList<>();
        }
        this.devAttrSwitchList.addAll(devAttrSwitchList);
    }

    public void addAttrTextWithFunctionExtend(DevAttrEnum devAttrEnum) {
        if (this.devAttrEnumList == null) {
            this.devAttrEnumList = new ArrayList<>();
        }
        this.devAttrEnumList.add(devAttrEnum);
    }

    public void addAttrTextWithFunctionExtend(List<DevAttrEnum> devAttrEnums) {
        if (this.devAttrEnumList == null) {
            this.devAttrEnumList = new ArrayList<>();
        }
        this.devAttrEnumList.addAll(devAttrEnums);
    }

    @Override
    public UpDeviceStatus getDeviceStatus() {
        // Throws if deviceInfo was never set.
        return DeviceStatusHelper.getDeviceStatus(deviceInfo.getDevice());
    }

    @Override
    public boolean isAlarm() {
        return getDeviceStatus() == UpDeviceStatus.ALARM ? true : false;
    }

    @Override
    public List<DevAttrText> getDevAttrTextList() {
        return devAttrTextList;
    }

    @Override
    public List<DevAttrSwitch> getDevAttrSwitchList() {
        return devAttrSwitchList;
    }

    @Override
    public List<DevAttrEnum> getDevAttrEnumList() {
        return devAttrEnumList;
    }

    public UpDevice getDevice() {
        if (deviceInfo != null) {
            return deviceInfo.getDevice();
        } else {
            return null;
        }
    }

    @Override
    public List<String> getAlarmEnumList() {
        return null;
    }

    public String getStringByResId(int resId) {
        return context.getString(resId);
    }

    public String getDefaultValue() {
        return context.getString(R.string.data_null_short);
    }

    public void setDeviceInfo(DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    /**
     * 从配置文件中读取属性配置
     */
    protected void readDeviceAttriConfig(String fileName) {
        // The lists are made non-null and cleared first, so if parsing yields null the provider
        // shows no attributes instead of stale ones from an earlier refresh.
        if (this.devAttrTextList == null) {
            this.devAttrTextList = new ArrayList<>();
        }
        if (this.devAttrSwitchList == null) {
            this.devAttrSwitchList = new ArrayList<>();
        }
        if (this.devAttrEnumList == null) {
            this.devAttrEnumList = new ArrayList<>();
        }
        this.devAttrTextList.clear();
        this.devAttrSwitchList.clear();
        this.devAttrEnumList.clear();
        //解析json格式
        String json = getJsonFromAssets(fileName, context);
        ProviderAttrConfigBean providerAttrConfig = getProviderAttrConfig(json);
        if (providerAttrConfig != null) {
            // The parsed lists replace the fields outright. Items added earlier through the add
            // methods are dropped, and any list missing from the JSON becomes null.
            this.devAttrTextList = providerAttrConfig.getDevAttrTextList();
            this.devAttrSwitchList = providerAttrConfig.getDevAttrSwitchList();
            this.devAttrEnumList = providerAttrConfig.getDevAttrEnumList();
        }
    }

    /**
     * 从json配置中获取设备属性配置bean
     */
    private Observable<ProviderAttrConfigBean> getProviderAttrConfigBean() {
        return Observable.create(emitter -> {
            String json = getJsonFromAssets(configName, context);
            ProviderAttrConfigBean providerAttrConfig = getProviderAttrConfig(json);
            if (providerAttrConfig != null) {
                emitter.onNext(providerAttrConfig);
                emitter.onComplete();
            } else {
                emitter.onError(new Exception("属性初始化异常，读取配置文件失败！"));
            }
        });
    }

    /**
     * Runs last in a refresh, so config-built items point at this provider's device whether or not
     * filtering ran.
     */
    protected void updateDeviceInfo() {
        if (devAttrTextList != null) {
            for (final DevAttrText devAttrText : devAttrTextList) {
                devAttrText.setDeviceInfo(deviceInfo);
            }
        }
        if (devAttrSwitchList != null) {
            for (final DevAttrSwitch devAttrSwitch : devAttrSwitchList) {
                devAttrSwitch.setDeviceInfo(deviceInfo);
            }
        }
        if (devAttrEnumList != null) {
            for (final DevAttrEnum devAttrEnum : devAttrEnumList) {
                devAttrEnum.setDeviceInfo(deviceInfo);
            }
        }
    }

    /**
     * 从文件中读取json字符串数据
     */
    protected String getJsonFromAssets(String fileName, Context context) {
        //将json数据变成字符串
        StringBuilder stringBuilder = new StringBuilder();
        // Lines are joined without separators, which JSON tolerates because newlines are only
        // whitespace there. A missing asset or read error is printed, and whatever was read so
        // far, possibly nothing, is returned.
        try {
            //获取assets资源管理器
            AssetManager assetManager = context.getAssets();
            //通过管理器打开文件并读取
            try (BufferedReader bf = new BufferedReader(new InputStreamReader(
                    assetManager.open(fileName)))) {
                String line;
                while ((line = bf.readLine()) != null) {
                    stringBuilder.append(line);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return stringBuilder.toString();
    }

    /**
     * 从json字符串中获取界面属性配置bean
     */
    private ProviderAttrConfigBean getProviderAttrConfig(String json) {
        // TypeToken captures the bean type, and a new Gson instance is built on each call.
        Type typeToken = new TypeToken<ProviderAttrConfigBean>(){}.getType();
        Gson gson = new Gson();
        ProviderAttrConfigBean result =  gson.fromJson(json, typeToken);
        return result;
    }

    public DevAttrText getDevAttrTextByAttrName(String name) {
        if (devAttrTextList != null && devAttrTextList.size() > 0) {
            for (DevAttrText text : devAttrTextList) {
                // Each item's getAttrName() must be non-null; if names repeat, the first matching
                // item wins. The switch and enum lookups below follow the same rule.
                if (text.getAttrName().equals(name)) {
                    return text;
                }
            }
        }
        return null;
    }

    public DevAttrSwitch getDevAttrSwitchByAttrName(String name) {
        if (devAttrSwitchList != null && devAttrSwitchList.size() > 0) {
            for (DevAttrSwitch switchattr : devAttrSwitchList) {
                if (switchattr.getAttrName().equals(name)) {
                    return switchattr;
                }
            }
        }
        return null;
    }

    public DevAttrEnum getDevAttrEnumByAttrName(String name) {
        if (devAttrEnumList != null && devAttrEnumList.size() > 0) {
            for (DevAttrEnum idx : devAttrEnumList) {
                if (idx.getAttrName().equals(name)) {
                    return idx;
                }
            }
        }
        return null;
    }

    /**
     * 根据实际的属性列表，过滤配置中的属性
     * @param filterFlag 是否需要过滤，false为不需要过滤
     */
    public void refreshAttrListByActual(boolean filterFlag) {
        // Throws if deviceInfo is null; returns without any change when it holds no device.
        if (deviceInfo.getDevice() == null) {
            return;
        }
        //引擎设备，需要先解析设备实际拥有的属性，如果无此属性，则不添加
        if (!TextUtils.isEmpty(configName)) {
            // Reloading on every call restores items that an earlier filter pass removed, so calls
            // with true and false give independent results.
            readDeviceAttriConfig(configName);
        }
        // With false, every configured item stays even if the device lacks that attribute.
        if (filterFlag) {
            filterAttrTextList();
            filterAttrSwitchList();
            filterAttrEnumList();
        }
        updateDeviceInfo();
    }

    /**
     * 根据实际属性，过滤不同的text属性列表
     */
    private void filterAttrTextList() {
        if (devAttrTextList != null) {
            Iterator<DevAttrText> iterator = devAttrTextList.iterator();
            while (iterator.hasNext()) {
                DevAttrText devAttrText = iterator.next();
                Attribute attribute = getUpEngineAttribute(devAttrText.getAttrName());
                // A missing attribute and an engine whose extension API is not yet prepared both
                // give null, so before preparation every item is removed.
                if (attribute == null) {
                    Log.logger().debug("设备配置文件中没有该功能，需从属性列表移除");
                    // Removing through the iterator avoids a ConcurrentModificationException while
                    // walking the list.
                    iterator.remove();
                } else {
                    devAttrText.setDeviceInfo(deviceInfo);
                }
            }
        }
    }

    /**
     * 根据实际属性，过滤不同的Switch属性列表
     */
    private void filterAttrSwitchList() {
        if (devAttrSwitchList != null) {
            Iterator<DevAttrSwitch> iterator = devAttrSwitchList.iterator();
            while (iterator.hasNext()) {
                DevAttrSwitch devAttrSwitch = iterator.next();
                Attribute attribute = getUpEngineAttribute(devAttrSwitch.getAttrName());
                if (attribute == null) {
                    Log.logger().debug("设备配置文件中没有该功能，需从属性列表移除");
                    iterator.remove();
                } else {
                    // A switch is kept only if ValueRangeHelper finds its on value in the
                    // attribute's value range; an existing attribute whose range lacks that value
                    // still drops the switch.
                    boolean isExist = ValueRangeHelper.contains(attribute.getValueRange(), devAttrSwitch.getOnValue());
                    if (isExist) {
                        devAttrSwitch.setDeviceInfo(deviceInfo);
                    } else {
                        Log.logger().debug("设备配置文件中没有配置的value值，需从属性列表移除");
                        iterator.remove();
                    }
                }
            }
        }
    }

    /**
     * 根据实际属性，过滤不同的Enum属性列表
     */
    private void filterAttrEnumList() {
        if (devAttrEnumList != null) {
            Iterator<DevAttrEnum> iterator = devAttrEnumList.iterator();
            while (iterator.hasNext()) {
                DevAttrEnum devAttrEnum = iterator.next();
                Attribute attribute = getUpEngineAttribute(devAttrEnum.getAttrName());
                if (attribute == null) {
                    Log.logger().debug("设备配置文件中没有该功能，需从属性列表移除");
                    iterator.remove();
                } else {
                    devAttrEnum.setDeviceInfo(deviceInfo);
                }
            }
        }
    }

    /**
     * Finds the live attribute by name, first among the current engine attributes and then in the
     * initial attribute list. Returns null for a non-engine device or before the engine's
     * extension API is prepared.
     */
    private Attribute getUpEngineAttribute(String attrName) {
        UpDevice device = deviceInfo.getDevice();
        if (device != null && device instanceof UpEngineDevice) {
            UpEngineDevice engineDevice = (UpEngineDevice) device;
            if (!engineDevice.isExtApiPrepared()) {
                return null;
            }
            Attribute attribute = engineDevice.getEngineAttributeByName(attrName);
            if (attribute == null) {
                // getEngineInitAttributeList is iterated directly, so it must not return null
                // here.
                for (Attribute iter : engineDevice.getEngineInitAttributeList()) {
                    if (TextUtils.equals(attrName, iter.getName())) {
                        attribute = iter;
                        break;
                    }
                }
            }
            return attribute;
        }
        return null;
    }
}
