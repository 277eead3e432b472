/*
 * Read-only text attribute for a device card that shows the live value of the UpCompatDevice
 * attribute named by attrName. getValue refreshes the value field through getUpCompatDeviceValue
 * and getUpcompatAttribute on each call, then applies proTransform for display if one is present.
 * The result is null while the device is missing, of another type or not ready.
 */
package com.galdarix.uhome.core.singlecard.singleattr;

import android.text.TextUtils;

import com.galdarix.uhome.updevice.device.UpDevice;
import com.galdarix.uhome.updevice.device.compat.UpCompatDevice;
import com.galdarix.uhome.updevice.entity.UpDeviceAttribute;
import com.galdarix.uhome.uplus.multiscreen.card.devcard.attr.DevAttrText;
import com.galdarix.uhome.uplus.multiscreen.data.model.DeviceInfo;

import java.util.List;

public class SingleDevAttrText extends DevAttrText {

    /**
     * Copies label, value and attribute name from another text attribute; the copied value is
     * replaced by the device reading on the first getValue.
     */
    public SingleDevAttrText(DevAttrText devAttrSwitch) {
        this(devAttrSwitch.getLabel(), devAttrSwitch.getValue(), devAttrSwitch.getAttrName());
    }

    public SingleDevAttrText(String label, String value, String attrName) {
        super(label, value, attrName);
    }

    public SingleDevAttrText(DeviceInfo deviceInfo, String label, String value, String attrName) {
        super(deviceInfo, label, value, attrName);
    }


    @Override
    public String getValue() {
        value = getUpCompatDeviceValue(deviceInfo.getDevice());
        if (null != proTransform) {
            return proTransform.transformDeviceStatusForShow(value, deviceInfo);
        }
        return value;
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
     * If the name lookup finds nothing, scans the full attribute list for an exact name match
     * before giving up with null.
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


}
