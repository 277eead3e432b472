/*
 * Base card provider that holds one device's info and three attribute lists (text, switch and
 * enum), and reports whether the device is offline, running or alarming. The attributes either
 * come from a JSON asset named by configName, parsed with Gson and wrapped into SingleDevAttrText,
 * SingleDevAttrSwitch and SingleDevAttrEnum, or are added by subclasses in their constructors.
 * setDeviceInfo is the entry point. It stores the device info, then rebuilds the lists from the
 * asset when a config name is set, or otherwise passes the new info to every existing attribute.
 * getDeviceStatus, isAlarm and getAlarmEnumList dereference deviceInfo without a check, so
 * setDeviceInfo must run before them.
 */
package com.galdarix.uhome.core.singlecard.singleprovider;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galdarix.uhome.core.devices.base.UpcompatDeviceExtend;
import com.galdarix.uhome.core.singlecard.singleattr.SingleDevAttrEnum;
import com.galdarix.uhome.core.singlecard.singleattr.SingleDevAttrSwitch;
import com.galdarix.uhome.core.singlecard.singleattr.SingleDevAttrText;
import com.galdarix.uhome.updevice.device.UpDevice;
import com.galdarix.uhome.updevice.device.compat.api.UpDeviceStatus;
import com.galdarix.uhome.uplus.base.Log;
import com.galdarix.uhome.uplus.multiscreen.card.devcard.attr.DevAttrEnum;
import com.galdarix.uhome.uplus.multiscreen.card.devcard.attr.DevAttrSwitch;
import com.galdarix.uhome.uplus.multiscreen.card.devcard.attr.DevAttrText;
import com.galdarix.uhome.uplus.multiscreen.card.devcard.devinterface.DevProvider;
import com.galdarix.uhome.uplus.multiscreen.card.devcard.providers.ProviderAttrConfigBean;
import com.galdarix.uhome.uplus.multiscreen.data.model.DeviceInfo;
import com.galdarix.uhome.uplus.multiscreen.utils.DeviceStatusHelper;
import com.galdarix.uhome.uplustv.domain.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class BaseSingleProvider implements DevProvider {
    protected DeviceInfo deviceInfo;
    protected List<DevAttrText> devAttrTextList;
    protected List<DevAttrSwitch> devAttrSwitchList;
    protected List<DevAttrEnum> devAttrEnumList;
    private Context context;
    /**
     * Asset file name of the attribute config. When it is null or empty, setDeviceInfo keeps the
     * lists built in code instead of reading an asset.
     */
    private String configName;

    public BaseSingleProvider(Context context) {
        this.context = context;
        devAttrTextList = new ArrayList<>();
        devAttrSwitchList = new ArrayList<>();
        devAttrEnumList = new ArrayList<>();
    }

    public BaseSingleProvider(Context context, String configName) {
        this.context = context;
        this.configName = configName;
        devAttrTextList = new ArrayList<>();
        devAttrSwitchList = new ArrayList<>();
        devAttrEnumList = new ArrayList<>();
    }

    @Override
    public UpDeviceStatus getDeviceStatus() {
        // A missing device, or one that is not ready, counts as OFFLINE without consulting
        // DeviceStatusHelper. Only a ready device gets its status from the helper.
        UpDevice upDevice = deviceInfo.getDevice();
        if (upDevice == null) {
            Log.logger().debug("deviceInfo=" + deviceInfo.deviceId() + ",no had upDevice");
            return UpDeviceStatus.OFFLINE;
        } else if (!upDevice.isReady()) {
            Log.logger().debug("deviceInfo=" + deviceInfo.deviceId() + ",upDevice is offline");
            return UpDeviceStatus.OFFLINE;
        }
        UpDeviceStatus deviceStatus = DeviceStatusHelper.getDeviceStatus(deviceInfo.getDevice());

        Log.logger().debug("deviceInfo=" + deviceInfo.deviceId() + ",upDevice status="
                + deviceStatus.name());
        return deviceStatus;
    }

    @Override
    public boolean isAlarm() {
        // Derived from getDeviceStatus, so a missing or not-ready device is never reported as
        // alarming.
        return getDeviceStatus() == UpDeviceStatus.ALARM;
    }

    @Override
    public List<String> getAlarmEnumList() {
        // Only an UpcompatDeviceExtend device supplies alarm values. Any other device, or no
        // device, yields null rather than an empty list.
        UpDevice upDevice = deviceInfo.getDevice();
        if (upDevice != null && upDevice instanceof UpcompatDeviceExtend) {
            return ((UpcompatDeviceExtend) upDevice).getAlarmEnumList();
        }
        return null;
    }

    /**
     * The three list getters return the live lists, not copies, so a caller's changes alter this
     * provider's attributes.
     */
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

    /**
     * Unlike getDeviceStatus, this returns null when no device info has been set.
     */
    public UpDevice getDevice() {
        if (deviceInfo != null) {
            return deviceInfo.getDevice();
        }
        return null;
    }

    public String getStringByResId(int resID) {
        return context.getString(resID);
    }

    public String getDefaultValue() {
        return context.getString(R.string.data_null_short);
    }

    /**
     * The field is assigned first because both branches pass it on to the attributes. Example:
     * with configName "x.json", each call clears the lists and re-reads the asset. With no config
     * name, the attributes built earlier just receive the new info.
     */
    public void setDeviceInfo(DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
        // 通过配置文件初始化属性
        if (!TextUtils.isEmpty(configName)) {
            readDeviceAttriConfig(configName);
        } else {
            updateDeviceInfo();
        }
    }

    /**
     * Rebinds every attribute in the three lists to the current device info. A list that has been
     * set to null is skipped.
     */
    protected void updateDeviceInfo() {
        if (devAttrTextList != null) {
            for (DevAttrText devAttrText : devAttrTextList) {
                devAttrText.setDeviceInfo(deviceInfo);
            }
        }

        if (devAttrSwitchList != null) {
            for (DevAttrSwitch devAttrText : devAttrSwitchList) {
                devAttrText.setDeviceInfo(deviceInfo);
            }
        }

        if (devAttrEnumList != null) {
            for (DevAttrEnum devAttrText : devAttrEnumList) {
                devAttrText.setDeviceInfo(deviceInfo);
            }
        }
    }


    public DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    /**
     * 读取类别配置信息,用于提取属性列表
     */
    protected void readDeviceAttriConfig(String configFileName) {
        // Any list set to null is recreated, so the clear and add calls below can run.
        if (devAttrTextList == null) {
            devAttrTextList = new ArrayList<>();
        }

        if (devAttrSwitchList == null) {
            devAttrSwitchList = new ArrayList<>();
        }

        if (devAttrEnumList == null) {
            devAttrEnumList = new ArrayList<>();
        }

        // Clearing first keeps repeated setDeviceInfo calls from appending duplicate attributes.
        devAttrTextList.clear();
        devAttrSwitchList.clear();
        devAttrEnumList.clear();

        // Read, then parse, then wrap. If parsing gives null, the lists stay empty.
        tranformDevAttr(getProviderAttrConfig(getJsonFromAssets(configFileName, context)));
    }

    /**
     * Wraps each parsed attribute in its Single counterpart and binds it to the current device
     * info, keeping the config's order. A section missing from the config is skipped.
     */
    private void tranformDevAttr(ProviderAttrConfigBean providerAttrConfigBean) {
        if (providerAttrConfigBean != null) {
            List<DevAttrText> tempTextList = providerAttrConfigBean.getDevAttrTextList();
            List<DevAttrSwitch> tempSwitchList = providerAttrConfigBean.getDevAttrSwitchList();
            List<DevAttrEnum> tempEnumList = providerAttrConfigBean.getDevAttrEnumList();

            if (tempTextList != null) {
                for (DevAttrText devAttrText : tempTextList) {
                    SingleDevAttrText text = new SingleDevAttrText(devAttrText);
                    text.setDeviceInfo(deviceInfo);
                    devAttrTextList.add(text);
                }
            }

            if (tempSwitchList != null) {
                for (DevAttrSwitch devAttrText : tempSwitchList) {
                    SingleDevAttrSwitch switchText = new SingleDevAttrSwitch(devAttrText);
                    switchText.setDeviceInfo(deviceInfo);
                    devAttrSwitchList.add(switchText);
                }
            }

            if (tempEnumList != null) {
                for (DevAttrEnum devAttrText : tempEnumList) {
                    SingleDevAttrEnum devAttrEnum = new SingleDevAttrEnum(devAttrText);
                    devAttrEnum.setDeviceInfo(deviceInfo);
                    devAttrEnumList.add(devAttrEnum);
                }
            }
        }
    }

    /**
     * Joins the asset's lines without separators, so line breaks are dropped. On IOException the
     * stack trace is printed, and whatever was read so far, possibly nothing, is returned.
     */
    private String getJsonFromAssets(String fileName, Context context) {
        StringBuilder stringBuilder = new StringBuilder();
        AssetManager assetManager = context.getAssets();
        try (BufferedReader bf = new BufferedReader(new InputStreamReader(
                assetManager.open(fileName)))) {
            String line;
            while ((line = bf.readLine()) != null) {
                stringBuilder.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return stringBuilder.toString();
    }

    // 从配置文件转化为正常的可使用的类型
    private ProviderAttrConfigBean getProviderAttrConfig(String json) {
        // The TypeToken gives Gson the target type. Malformed text makes Gson throw
        // JsonSyntaxException, which is not caught here.
        Type providerAttrConfigType = new TypeToken<ProviderAttrConfigBean>() {
        }.getType();
        Gson gson = new Gson();
        return (ProviderAttrConfigBean) gson.fromJson(json, providerAttrConfigType);
    }

    /**
     * Replaces the context used for string lookups and asset reads. Later calls use the new one.
     */
    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Copies the varargs into a new list in order. For example, getEventIds("a", "b") gives [a,
     * b], and no arguments give an empty list.
     */
    protected ArrayList getEventIds(String... strings) {
        ArrayList<String> eventIds = new ArrayList<>();
        Collections.addAll(eventIds, strings);
        return eventIds;
    }
}
