/*
 * Enum attribute for a device card that reads its current value live from the UpCompatDevice held
 * by its DeviceInfo and sends selections as device commands. getValue goes through
 * getUpcompatAttribute, which looks the attribute up by attrName, first by name and then by
 * scanning the attribute list, and returns null while the device is not ready. The value range
 * comes only from an injected SingleEnumRangeInterface. exceCmd prefers an injected
 * SingleExecCmdInterface over a direct executeCommand call, and either setter takes effect on the
 * next call.
 */
package com.galdarix.uhome.core.singlecard.singleattr;

import android.text.TextUtils;

import com.galdarix.uhome.core.singlecard.singleinterface.SingleEnumRangeInterface;
import com.galdarix.uhome.core.singlecard.singleinterface.SingleExecCmdInterface;
import com.galdarix.uhome.updevice.common.UpDeviceResult;
import com.galdarix.uhome.updevice.device.UpDevice;
import com.galdarix.uhome.updevice.device.compat.UpCompatDevice;
import com.galdarix.uhome.updevice.entity.UpDeviceAttribute;
import com.galdarix.uhome.updevice.entity.impl.DeviceCommand;
import com.galdarix.uhome.uplus.base.Log;
import com.galdarix.uhome.uplus.multiscreen.card.devcard.attr.DevAttrEnum;
import com.galdarix.uhome.uplus.multiscreen.data.model.DeviceInfo;

import io.reactivex.Observable;

import java.util.List;

public class SingleDevAttrEnum extends DevAttrEnum {

    /**
     * Source of the selectable values; while unset, getValueRange returns null.
     */
    private SingleEnumRangeInterface rangeInterface;
    /**
     * When set, replaces the direct device command in exceCmd.
     */
    private SingleExecCmdInterface cmdInterface;

    /**
     * Copies only label, value and attribute name from another DevAttrEnum; no DeviceInfo is
     * carried over, and getValue, isEnable and exceCmd all dereference deviceInfo.
     */
    public SingleDevAttrEnum(DevAttrEnum devAttrEnum) {
        this(devAttrEnum.getLabel(), devAttrEnum.getValue(), devAttrEnum.getAttrName());
    }

    public SingleDevAttrEnum(String label, String value, String attrName) {
        super(label, value, attrName);
    }

    public SingleDevAttrEnum(DeviceInfo deviceInfo, String label, String value, String attrName) {
        super(deviceInfo, label, value, attrName);
    }


    @Override
    public List<String> getValueRange() {
        if (null != rangeInterface) {
            return rangeInterface.getValueRange();
        }
        return null;
    }

    /**
     * A device that is not ready disables the attribute outright; otherwise an inherited
     * enableInterface decides, and without one the attribute is enabled.
     */
    @Override
    public boolean isEnable() {
        if (!deviceInfo.getDevice().isReady()) {
            return false;
        }
        if (null != enableInterface) {
            return enableInterface.isEnable(deviceInfo);
        } else {
            return deviceInfo.getDevice().isReady();
        }
    }

    /**
     * Each call refetches the raw device value and overwrites the value field, so a value passed
     * to a constructor is replaced on first read. proTransform, when present, converts only the
     * returned string for display and leaves the field raw.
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
     * Sends the command and subscribes right away, only logging the result or error, so the caller
     * gets nothing back; 15 is passed through as executeCommand's second argument.
     */
    private void exceCmdByUpCompatDevice(String attrName, String value) {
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

    /**
     * Returns null for a missing device, a device that is not an UpCompatDevice, a device that is
     * not ready, or an attribute that cannot be found.
     */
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

    protected UpDeviceAttribute getUpcompatAttribute() {
        UpDevice upDevice = deviceInfo.getDevice();
        if (null != upDevice) {
            if (upDevice instanceof UpCompatDevice) {
                UpCompatDevice upCompatDevice = (UpCompatDevice) upDevice;
                if (!upCompatDevice.isReady()) return null;
                // Direct name lookup comes first; if it yields nothing, the full attribute list is
                // scanned for an exact name match, and TextUtils.equals treats two nulls as equal.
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

    /**
     * An injected command handler, if any, takes over completely and receives the DeviceInfo so it
     * can target the device itself.
     */
    @Override
    protected Observable<UpDeviceResult<String>> exceCmd(String attrName, String value) {
        if (null != cmdInterface) {
            return cmdInterface.execCmd(deviceInfo, attrName, value);
        } else {
            return exceCmdByUpCompatDeviceObservable(attrName, value);
        }
    }

    private Observable<UpDeviceResult<String>> exceCmdByUpCompatDeviceObservable(String attrName, String value) {
        UpDevice upDevice = deviceInfo.getDevice();
        Observable<UpDeviceResult<String>> execCommandResult = null;
        // Unlike the fire-and-forget helper, which just returns, this path throws when there is no
        // device, so the failure reaches exceCmd's caller instead of travelling through an
        // Observable.
        if (null == upDevice) {
            throw new NullPointerException("UpDevice instance is null!");
        }
        execCommandResult = upDevice.executeCommand(new DeviceCommand(attrName, value), 15);
        return execCommandResult;

    }


    public void setRangeInterface(SingleEnumRangeInterface rangeInterface) {
        this.rangeInterface = rangeInterface;
    }

    public void setCmdInterface(SingleExecCmdInterface cmdInterface) {
        this.cmdInterface = cmdInterface;
    }
}
