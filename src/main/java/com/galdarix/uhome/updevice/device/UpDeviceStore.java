/*
 * Read-side view of a device's cached data: state, info, connection, attributes, cautions, FOTA
 * status, BLE data and the parent and sub-device links. setParent is the only write method. In
 * UpDeviceCache the list getters return copies, while the BLE array is returned as stored.
 */
package com.galdarix.uhome.updevice.device;

import com.galdarix.uhome.updevice.entity.UpDeviceAttribute;
import com.galdarix.uhome.updevice.entity.UpDeviceCaution;
import com.galdarix.uhome.updevice.entity.UpDeviceConnection;
import com.galdarix.uhome.updevice.entity.UpDeviceFotaStatusInfo;
import com.galdarix.uhome.updevice.entity.UpDeviceInfo;
import com.galdarix.uhome.updevice.entity.impl.DeviceBleHistoryInfo;

import java.util.List;

public interface UpDeviceStore {

    UpDeviceState getState();

    UpDeviceInfo getInfo();

    UpDeviceConnection getConnection();

    List<UpDeviceAttribute> getAttributeList();

    UpDeviceAttribute getAttributeByName(String name);

    List<UpDeviceCaution> getCautionList();


    UpDeviceFotaStatusInfo getDeviceFotaStatusInfo();


    byte[] getBleRealtimeData();

    DeviceBleHistoryInfo getBleHistoryInfo();

    //父设备
    UpDevice getParent();
    void setParent(UpDevice parent);
    //子设备
    List<UpDevice> getSubDevList();
    UpDevice getSubDevByNo(String subDevNo);

}
