/*
 * Callback contract for device updates, with one method for each kind of change: base info,
 * connection, sub-device list, attribute list, caution list, and named raw bytes.
 * UpCompositeProcessor implements it and forwards each call to every processor it holds.
 */
package com.galdarix.uhome.updevice.device.process;

import com.galdarix.uhome.updevice.device.UpDevice;
import com.galdarix.uhome.updevice.entity.UpDeviceAttribute;
import com.galdarix.uhome.updevice.entity.UpDeviceCaution;
import com.galdarix.uhome.updevice.entity.UpDeviceConnection;
import com.galdarix.uhome.updevice.entity.UpDeviceInfo;

import java.util.List;

public interface UpDeviceProcessor {

    void processDeviceInfo(UpDeviceInfo deviceInfo);

    void processConnection(UpDeviceConnection connection);

    void processSubDevList(List<UpDevice> subDeviceList);

    void processAttributes(List<UpDeviceAttribute> fullAttrList);

    void processCautions(List<UpDeviceCaution> fullCautions);

    void processReceived(String dataName, byte[] rawData);

}
