/*
 * Models an on/off device attribute that toggles between a configured on value and off value. It
 * is on only when the current value equals the on value. Without an off value, it works one way:
 * it is enabled only while off, and toggling from on returns a failure result without sending
 * anything. Commands go out under the command key, which falls back to the attribute name.
 */
package com.galdarix.uhome.uplus.multiscreen.card.devcard.attr;

import android.content.Context;
import android.text.TextUtils;

import com.galdarix.uhome.updevice.common.UpDeviceResult;
import com.galdarix.uhome.uplus.logic.model.Attribute;
import com.galdarix.uhome.uplus.multiscreen.data.model.DeviceInfo;

import io.reactivex.Observable;

public class DevAttrSwitch extends DevAttrText {

    /**
     * When empty, getCmdKey() replaces it with the attribute name.
     */
    protected String cmdKey;

    private String iconResName;

    private String iconSeletedResName;

    /**
     * The current value must equal this exactly for the switch to count as on.
     */
    protected String onValue;

    protected String offValue;

    public DevAttrSwitch(DeviceInfo deviceInfo, String attrName, String label, String value) {
        super(deviceInfo, attrName, label, value);
    }

    public DevAttrSwitch(String cardtype, String attrName, String label) {
        super(cardtype, attrName, label);
    }

    public boolean isEnable() {
        if (enableInterface != null && deviceInfo != null) {
            return enableInterface.isEnable(deviceInfo);
        }
        boolean onlineAndPrepared = getDeviceInfo().getDevice().isReady();
        Attribute attribute = getUpEngineAttribute();
        boolean isWrite = onlineAndPrepared && attribute != null && attribute.isWritable();
        // Without an off value the switch can only be turned on
        if (TextUtils.isEmpty(offValue)) {
            isWrite = isWrite && !isOn();
        }
        return isWrite;
    }

    /**
     * Sends the opposite of the current state: the off value when on, the on value otherwise.
     */
    public Observable<UpDeviceResult<String>> execSwitchBaseObservable() {
        String send = null;
        if (isOn()) {
            if (TextUtils.isEmpty(offValue)) {
                // Returns a ready-made failure result instead of sending a command.
                return Observable.just(new UpDeviceResult<String>(UpDeviceResult.ErrorCode.FAILURE, null, "FAILURE","offValue 没有配置，不能下发"));
            }
            send = offValue;
        } else {
            send = onValue;
        }
        return exceCmd(getCmdKey(), send);
    }


    /**
     * Any value other than the on value, including the off value or an unknown one, counts as off.
     */
    public boolean isOn() {
        getValue();
        if (TextUtils.isEmpty(value)) return false;
        return TextUtils.equals(value, onValue);
    }

    protected void setCmdKey(String cmdKey) {
        this.cmdKey = cmdKey;
    }

    public void setOnValue(String onValue) {
        this.onValue = onValue;
    }

    public String getOnValue() {
        return onValue;
    }

    public void setOffValue(String offValue) {
        this.offValue = offValue;
    }

    /**
     * Lazily falls back to the attribute name and stores it for later calls.
     */
    private String getCmdKey() {
        if (TextUtils.isEmpty(cmdKey)) {
            cmdKey = getAttrName();
        }
        return cmdKey;
    }

    public int getIconResId(Context context) {
        return getDrawResourceID(context, iconResName);
    }

    /**
     * Resolves the selected-state icon by name, alongside the normal icon from getIconResId().
     */
    public int getIconSeletedResId(Context context) {
        return getDrawResourceID(context, iconSeletedResName);
    }

    public void setIconResName(String iconResName) {
        this.iconResName = iconResName;
    }

    public void setIconSeletedResName(String iconSeletedResName) {
        this.iconSeletedResName = iconSeletedResName;
    }

    @Override
    public String toString() {
        return "DevAttrSwitch{" +
                "deviceInfo=" + deviceInfo.toString() +
                ", label=" + label +
                ", attrName=" + attrName +
                ", cmdKey=" + cmdKey +
                ", iconResName=" + iconResName +
                ", iconSeletedResName=" + iconSeletedResName +
                ", onValue=" + onValue +
                ", offValue=" + offValue +
                ", value=" + value +
                '}';
    }
}
