/*
 * Card switch attribute whose value, on state and enabled flag live in local fields set by the
 * caller, with no link to a device. It starts enabled and off, and selectValueBaseObservable
 * returns null, so choosing a value produces no command.
 */
package com.galdarix.uhome.core.singlecard.singleattr;

import com.galdarix.uhome.updevice.common.UpDeviceResult;
import com.galdarix.uhome.uplus.multiscreen.card.devcard.attr.DevAttrSwitch;
import com.galdarix.uhome.uplus.multiscreen.data.model.DeviceInfo;

import io.reactivex.Observable;

public class DemoDevAttrSwitch extends DevAttrSwitch {

    private boolean isEnable = true;

    private boolean isOn = false;


    public DemoDevAttrSwitch(DeviceInfo deviceInfo, String label, String value, String attrName) {
        super(deviceInfo, label, value, attrName);
        this.value = value;
    }

    /**
     * Passes an empty string as the superclass's third argument, then stores value itself.
     */
    public DemoDevAttrSwitch(String label, String unit, String value) {
        super(label, unit, "");
        this.value = value;
    }

    @Override
    public boolean isEnable() {
        return isEnable;
    }

    public void setEnable(boolean enable) {
        isEnable = enable;
    }

    @Override
    public boolean isOn() {
        return isOn;
    }

    public void setOn(boolean on) {
        isOn = on;
    }

    @Override
    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public Observable<UpDeviceResult<String>> selectValueBaseObservable(String value) {
        return null;
    }
}
