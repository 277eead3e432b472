/*
 * Base of the per-device notifies. It parses the module, devId and subdeviceList fields that
 * subclasses such as the alarm and attribute notifies share, and each subclass supplies its own
 * handler and payload list.
 */
package com.galdarix.uhome.control.base.json.notify;

import com.galdarix.library.json.annotation.JsonField;
import com.galdarix.uhome.usdk.base.json.BasicNotify;
import java.util.List;

/**
 * A notify about one device: the module it comes through, the device and its sub devices.
 */
public abstract class BasicDeviceNotify extends BasicNotify {
    @JsonField(name = "module")
    private String module;

    @JsonField(name = "devId")
    private String devId;

    @JsonField(name = "subdeviceList")
    private List<Integer> subdeviceList;

    public String getModule() {
        return module;
    }

    public String getDevId() {
        return devId;
    }

    public List<Integer> getSubdeviceList() {
        return subdeviceList;
    }

    @Override
    public String toString() {
        // Wraps super.toString(), and subclasses wrap this text in turn, giving for example
        // DeviceAlarmNotify{BasicDeviceNotify{..., module=m, devId=d, subdeviceList=[1]},
        // alarms=[...]}.
        return "BasicDeviceNotify{" + super.toString() + ", module=" + module + ", devId=" + devId + ", subdeviceList=" + subdeviceList + '}';
    }
}
