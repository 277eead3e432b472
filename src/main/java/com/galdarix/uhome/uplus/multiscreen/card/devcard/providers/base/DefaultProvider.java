/*
 * Fallback provider for engine devices that have no config file. It reports device status and an
 * alarm flag, returns caution descriptions as the alarm list, and exposes no attribute lists. The
 * factory sets deviceInfo after construction, and it must be present before getDeviceStatus or
 * isAlarm is called.
 */
package com.galdarix.uhome.uplus.multiscreen.card.devcard.providers.base;

import com.galdarix.uhome.updevice.device.UpDevice;
import com.galdarix.uhome.updevice.device.compat.api.UpDeviceStatus;
import com.galdarix.uhome.updevice.device.logic.engine.UpEngineDevice;
import com.galdarix.uhome.uplus.logic.model.Caution;
import com.galdarix.uhome.uplus.multiscreen.card.devcard.attr.DevAttrEnum;
import com.galdarix.uhome.uplus.multiscreen.card.devcard.attr.DevAttrSwitch;
import com.galdarix.uhome.uplus.multiscreen.card.devcard.attr.DevAttrText;
import com.galdarix.uhome.uplus.multiscreen.card.devcard.devinterface.DevProvider;
import com.galdarix.uhome.uplus.multiscreen.data.model.DeviceInfo;
import com.galdarix.uhome.uplus.multiscreen.utils.DeviceStatusHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据源默认提供类
 */
public class DefaultProvider implements DevProvider {

    protected DeviceInfo deviceInfo;
    /**
     * Result of the last getAlarmEnumList call; it is returned unchanged when the device is absent
     * or is not an engine device.
     */
    private List<String> alarmList;

    @Override
    public UpDeviceStatus getDeviceStatus() {
        return DeviceStatusHelper.getDeviceStatus(deviceInfo.getDevice());
    }

    @Override
    public boolean isAlarm() {
        // True only when DeviceStatusHelper maps the device to ALARM.
        return getDeviceStatus() == UpDeviceStatus.ALARM ? true : false;
    }

    @Override
    public List<DevAttrText> getDevAttrTextList() {
        // Returns null rather than an empty list, so card code must handle null for all three
        // attribute lists.
        return null;
    }

    @Override
    public List<DevAttrSwitch> getDevAttrSwitchList() {
        return null;
    }

    @Override
    public List<DevAttrEnum> getDevAttrEnumList() {
        return null;
    }

    @Override
    public List<String> getAlarmEnumList() {
        UpDevice device = getDevice();
        if (device != null && device instanceof UpEngineDevice) {
            List<Caution> cautions = ((UpEngineDevice) device).getEngineCautionList();
            if (cautions != null && cautions.size() > 0) {
                // A new list is built on each call, so lists returned earlier are not changed. For
                // example, two cautions give two descriptions in caution order.
                alarmList = new ArrayList<>();
                for (Caution caution : cautions) {
                    alarmList.add(caution.getDesc());
                }
            } else {
                // A null or empty caution list gives null, not an empty list.
                alarmList = null;
            }
        }
        return alarmList;
    }

    public void setDeviceInfo(DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public UpDevice getDevice() {
        if (deviceInfo != null) {
            return deviceInfo.getDevice();
        } else {
            return null;
        }
    }
}
