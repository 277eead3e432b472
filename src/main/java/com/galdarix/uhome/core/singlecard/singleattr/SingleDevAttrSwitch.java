/*
 * Switch attribute for a device card whose on state comes from the live UpCompatDevice attribute
 * named by attrName, compared with onValue. getValue refreshes the raw value field through
 * getUpcompatAttribute. isOn and isEnable both call back into getValue, so each check queries the
 * device. Commands go through an injected SingleExecCmdInterface when one is set, and otherwise
 * straight to executeCommand on the device.
 */
package com.galdarix.uhome.core.singlecard.singleattr;

import android.text.TextUtils;

import com.galdarix.uhome.core.singlecard.singleinterface.SingleExecCmdInterface;
import com.galdarix.uhome.updevice.common.UpDeviceResult;
import com.galdarix.uhome.updevice.device.UpDevice;
import com.galdarix.uhome.updevice.device.compat.UpCompatDevice;
import com.galdarix.uhome.updevice.entity.UpDeviceAttribute;
import com.galdarix.uhome.updevice.entity.impl.DeviceCommand;
import com.galdarix.uhome.uplus.base.Log;
import com.galdarix.uhome.uplus.multiscreen.card.devcard.attr.DevAttrSwitch;
import com.galdarix.uhome.uplus.multiscreen.data.model.DeviceInfo;

import io.reactivex.Observable;

import java.util.List;

public class SingleDevAttrSwitch extends DevAttrSwitch {

    private SingleExecCmdInterface cmdInterface;

    /**
     * Copies only label, value and attribute name; the new instance gets no DeviceInfo from the
     * source.
     */
    public SingleDevAttrSwitch(DevAttrSwitch devAttrSwitch) {
        this(devAttrSwitch.getLabel(), devAttrSwitch.getValue(), devAttrSwitch.getAttrName());
    }

    public SingleDevAttrSwitch(String label, String value, String attrName) {
        super(label, value, attrName);
    }

    public SingleDevAttrSwitch(DeviceInfo deviceInfo, String label, String value, String attrName) {
        super(deviceInfo, label, value, attrName);
    }

    /**
     * Disabled when the device is missing or not ready; otherwise an inherited enableInterface
     * decides. Without one, a switch with an empty offValue can only be turned on. For example,
     * with offValue empty and onValue "1", a device reading "1" makes isOn true and the switch
     * disabled, while any other reading leaves it enabled.
     */
    public boolean isEnable() {
        if (null == deviceInfo.getDevice() || !deviceInfo.getDevice().isReady()) {
            return false;
        }
        if (null != enableInterface) {
            return enableInterface.isEnable(deviceInfo);
        } else {
            boolean isEnable = getDeviceInfo().getDevice().isReady();
            if (TextUtils.isEmpty(offValue)) {
                isEnable = (isEnable && !isOn());
            }
            return isEnable;
        }
    }


    /**
     * getValue is called for its side effect of refreshing the value field. The comparison uses
     * that raw field, not the display string getValue returns, so proTransform never affects the
     * on state; a null or empty reading counts as off.
     */
    @Override
    public boolean isOn() {
        getValue();
        return !TextUtils.isEmpty(value) && TextUtils.equals(value, onValue);
    }

    /**
     * Overwrites value with the current device reading on every call; the reading is null while
     * the device is not ready.
     */
    @Override
    public String getValue() {
        value = getUpCompatDeviceValue(deviceInfo.getDevice());
        if (null != proTransform) {
            return proTransform.transformDeviceStatusForShow(value, deviceInfo);
        }
        return value;
    }

    /**
     * Fire-and-forget send: subscribes immediately and only logs the outcome; if there is no
     * device it returns without doing anything.
     */
    public void exceCmdByUpCompatDevice(String attrName, String value) {
        UpDevice upDevice = deviceInfo.getDevice();
        if (null == upDevice) {
            return;
        }
        upDevice.executeCommand(new DeviceCommand(attrName, value), 15).
                subscribe(
                        result -> {
                            Log.logger().debug("device=" + upDevice.deviceId() + " exec result=" + result.toString());
                        },
                        throwable -> {
                            throwable.printStackTrace();
                            Log.logger().info(throwable.getMessage(), throwable);
                        });

    }

    private String getUpCompatDeviceValue(UpDevice upDevice) {
        if (null != upDevice) {
            if (upDevice instanceof UpCompatDevice) {
                UpCompatDevice upCompatDevice = (UpCompatDevice) upDevice;
                if (!upCompatDevice.isReady()) return null;
                UpDeviceAttribute upDeviceAttribute = getUpcompatAttribute();
                if (null != upDeviceAttribute) {
                    return upDeviceAttribute.value();
                }
            }
        }
        return null;
    }

    /**
     * Tries the name lookup first, then a linear scan of getAttributeList for a matching name;
     * returns null if the device is absent, not an UpCompatDevice, or not ready.
     */
    protected UpDeviceAttribute getUpcompatAttribute() {
        UpDevice upDevice = deviceInfo.getDevice();
        if (null != upDevice) {
            if (upDevice instanceof UpCompatDevice) {
                UpCompatDevice upCompatDevice = (UpCompatDevice) upDevice;
                if (!upCompatDevice.isReady()) return null;
                UpDeviceAttribute upDeviceAttribute = upDevice.getAttributeByName(attrName);
                if (null == upDeviceAttribute) {
                    List<UpDeviceAttribute> upDeviceAttributes = upCompatDevice.getAttributeList();
                    for (UpDeviceAttribute device : upDeviceAttributes) {
                        if (TextUtils.equals(attrName, device.name())) {
                            upDeviceAttribute = device;
                            break;
                        }
                    }
                }
                return upDeviceAttribute;
            }
        }
        return null;
    }

    @Override
    protected Observable<UpDeviceResult<String>> exceCmd(String attrName, String value) {
        if (null != cmdInterface) {
            return cmdInterface.execCmd(deviceInfo, attrName, value);
        } else {
            return exceCmdByUpCompatDeviceObservable(attrName, value);
        }
    }

    /**
     * Throws NullPointerException when DeviceInfo holds no device, rather than returning an empty
     * or error Observable.
     */
    private Observable<UpDeviceResult<String>> exceCmdByUpCompatDeviceObservable(String attrName, String value) {
        UpDevice upDevice = deviceInfo.getDevice();
        Observable<UpDeviceResult<String>> execCommandResult = null;
        if (null == upDevice) {
            throw new NullPointerException("UpDevice instance is null!");
        }
        execCommandResult = upDevice.executeCommand(new DeviceCommand(attrName, value), 15);
        return execCommandResult;

    }

    /**
     * Falls back to the attribute name when no command key is set, and stores it in cmdKey so
     * later calls reuse it.
     */
    private String getCmdKey() {
        if (TextUtils.isEmpty(cmdKey)) {
            cmdKey = getAttrName();
        }
        return cmdKey;
    }

    public void setCmdInterface(SingleExecCmdInterface cmdInterface) {
        this.cmdInterface = cmdInterface;
    }
}
