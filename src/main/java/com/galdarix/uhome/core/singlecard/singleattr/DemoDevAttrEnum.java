/*
 * Card enum attribute that keeps its value, value range and enabled flag in local fields set by
 * the caller instead of reading them from a device. selectValue only stores the new value locally,
 * and both command hooks return null, so no command is produced for a device.
 */
package com.galdarix.uhome.core.singlecard.singleattr;

import com.galdarix.uhome.updevice.common.UpDeviceResult;
import com.galdarix.uhome.uplus.multiscreen.card.devcard.attr.DevAttrEnum;
import com.galdarix.uhome.uplus.multiscreen.data.model.DeviceInfo;

import io.reactivex.Observable;

import java.util.List;

public class DemoDevAttrEnum extends DevAttrEnum {

    private boolean isEnable = true;

    public DemoDevAttrEnum(DeviceInfo deviceInfo, String label, String value, String attrName) {
        super(deviceInfo, label, value, attrName);
        // Stores the passed value in the value field, which getValue returns unchanged.
        this.value = value;
    }

    /**
     * The superclass gets the unit as its second argument and an empty string as its third; the
     * value is assigned afterwards.
     */
    public DemoDevAttrEnum(String label, String unit, String value) {
        super(label, unit, "");
        this.value = value;
    }

    @Override
    public Observable<UpDeviceResult<String>> selectValueBaseObservable(String value) {
        return null;
    }

    public void selectValue(String value) {
        setValue(value);
    }

    @Override
    public List<String> getValueRange() {
        return valueRange;
    }

    public void setValueRange(List<String> valueRange) {
        this.valueRange = valueRange;
    }

    @Override
    public boolean isEnable() {
        return isEnable;
    }

    public void setEnable(boolean enable) {
        isEnable = enable;
    }

    @Override
    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    protected Observable<UpDeviceResult<String>> exceCmd(String cmdKey, String cmdValue) {
        return null;
    }
}
