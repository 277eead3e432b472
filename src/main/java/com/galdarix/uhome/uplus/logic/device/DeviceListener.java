/*
 * Callbacks through which device changes arrive as raw device entities: connection state,
 * attribute lists and caution lists.
 */
package com.galdarix.uhome.uplus.logic.device;

import com.galdarix.uhome.updevice.entity.UpDeviceAttribute;
import com.galdarix.uhome.updevice.entity.UpDeviceCaution;
import com.galdarix.uhome.updevice.entity.UpDeviceConnection;

import java.util.List;

public interface DeviceListener {

    void onConnectionChange(UpDeviceConnection connection);

    void onAttributesChange(List<UpDeviceAttribute> attributeList);

    void onDeviceCaution(List<UpDeviceCaution> cautionList);
}
