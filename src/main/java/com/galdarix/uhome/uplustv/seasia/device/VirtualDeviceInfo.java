/*
 * Wraps a device base record as a DeviceInfo by handing it unchanged to the parent constructor.
 */
package com.galdarix.uhome.uplustv.seasia.device;

import com.galdarix.uhome.updevice.entity.impl.DeviceBaseInfo;
import com.galdarix.uhome.uplus.multiscreen.data.model.DeviceInfo;

public class VirtualDeviceInfo extends DeviceInfo {

    public VirtualDeviceInfo(DeviceBaseInfo info) {
        super(info);
    }

}
