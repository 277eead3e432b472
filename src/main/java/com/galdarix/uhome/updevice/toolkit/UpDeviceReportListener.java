/*
 * Receives the pushes for a device that an UpDeviceToolkit is given through attachDevice:
 * connection, info, attribute, caution, sub-device, board firmware-status and BLE changes. Every
 * callback passes the affected device's UpDeviceBaseInfo first, then the new data.
 */
package com.galdarix.uhome.updevice.toolkit;

import com.galdarix.uhome.updevice.entity.UpDeviceAttribute;
import com.galdarix.uhome.updevice.entity.UpDeviceBaseInfo;
import com.galdarix.uhome.updevice.entity.UpDeviceCaution;
import com.galdarix.uhome.updevice.entity.UpDeviceConnection;
import com.galdarix.uhome.updevice.entity.UpDeviceFotaStatusInfo;
import com.galdarix.uhome.updevice.entity.impl.DeviceBleHistoryInfo;

import java.util.List;

/**
 * 设备上报回调
 */

public interface UpDeviceReportListener {

    void onConnectionChange(
            UpDeviceBaseInfo deviceBaseInfo,
            UpDeviceConnection deviceConnection);

    void onDeviceInfoChange(
            UpDeviceBaseInfo deviceBaseInfo);

    void onAttributesChange(
            UpDeviceBaseInfo deviceBaseInfo,
            List<UpDeviceAttribute> deviceAttributeList);

    void onDeviceCaution(
            UpDeviceBaseInfo deviceBaseInfo,
            List<UpDeviceCaution> deviceCautionList);

    /**
     * Passes both a description string and the raw bytes of what was received.
     */
    void onDeviceReceive(
            UpDeviceBaseInfo deviceBaseInfo,
            String description,
            byte[] rawData);

    /**
     * The first argument is the parent device, and the list holds its sub-devices.
     */
    void onSubDevListChange(
            UpDeviceBaseInfo parentDeviceBaseInfo,
            List<UpDeviceBaseInfo> subDeviceBaseInfoList);

    void onDeviceUpdateBoardFotaStatus(
            UpDeviceBaseInfo deviceBaseInfo,
            UpDeviceFotaStatusInfo fotaStatusInfo);

    //收到 BLE 历史数据
    void onBLEHistoryData(UpDeviceBaseInfo baseInfo, DeviceBleHistoryInfo bleHistoryInfo);

    //收到 BLE 实时数据
    void onBLERealTimeData(UpDeviceBaseInfo baseInfo, byte[] realTimeData);
}
