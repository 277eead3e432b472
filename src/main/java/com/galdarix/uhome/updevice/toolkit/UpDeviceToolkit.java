/*
 * Defines the device control contract that EmptyDeviceToolkit and WifiDeviceToolkit build on.
 * Version, protocol and state are returned directly. Every other operation returns an RxJava
 * Observable of UpDeviceResult, including toolkit attach and detach, remote connection, per-device
 * attach with an UpDeviceReportListener, queries, commands, firmware, binding and BLE history.
 * Generic actions go through execute, inherited from UpDeviceExecutable.
 */
package com.galdarix.uhome.updevice.toolkit;

import com.galdarix.uhome.updevice.common.UpDeviceExecutable;
import com.galdarix.uhome.updevice.common.UpDeviceResult;
import com.galdarix.uhome.updevice.entity.UpDeviceAttribute;
import com.galdarix.uhome.updevice.entity.UpDeviceBaseInfo;
import com.galdarix.uhome.updevice.entity.UpDeviceCaution;
import com.galdarix.uhome.updevice.entity.UpDeviceCommand;
import com.galdarix.uhome.updevice.entity.UpDeviceConnection;
import com.galdarix.uhome.updevice.entity.impl.DeviceFotaInfo;
import com.galdarix.uhome.updevice.entity.impl.DeviceFotaStatusInfo;
import com.galdarix.uhome.updevice.entity.impl.DeviceOtaStatusInfo;

import io.reactivex.Observable;

import java.util.List;
import java.util.Map;

/**
 * 设备中控
 */

public interface UpDeviceToolkit extends UpDeviceExecutable {

    /**
     * Interface fields are implicitly public static final, so these timeout bounds are shared by
     * every implementation. WifiDeviceToolkit repeats the same three values as TIMEOUT_DEF,
     * TIMEOUT_MIN and TIMEOUT_MAX.
     */
    int TIMEOUT_DEFAULT = 15;
    int TIMEOUT_MINIMUM = 5;
    int TIMEOUT_MAXIMUM = 60;

    String getToolkitVersion();

    String getSupportProtocol();

    UpDeviceToolkitState getToolkitState();


    /**
     * Both listeners are handed over when the toolkit is attached; EmptyDeviceToolkit ignores them
     * and fails on subscribe.
     */
    Observable<UpDeviceResult<String>> attachToolkit(
            UpDeviceToolkitListener toolkitListener,
            UpDeviceDetectListener detectListener);

    Observable<UpDeviceResult<String>> detachToolkit();

    /**
     * params is typed Map<String, ? super Object>, so only maps whose value type is exactly Object
     * can be passed.
     */
    Observable<UpDeviceResult<String>> connectRemoteDevices(
            List<UpDeviceBaseInfo> deviceList, Map<String, ? super Object> params);

    Observable<UpDeviceResult<String>> disconnectRemoteDevices();

    Observable<UpDeviceResult<List<UpDeviceBaseInfo>>> getDeviceBaseInfoList();


    /**
     * reportListener is the UpDeviceReportListener that receives this device's pushes.
     */
    Observable<UpDeviceResult<String>> attachDevice(
            String deviceId,
            UpDeviceReportListener reportListener);

    Observable<UpDeviceResult<String>> detachDevice(String deviceId);

    Observable<UpDeviceResult<UpDeviceBaseInfo>> getDeviceBaseInfo(String deviceId);

    Observable<UpDeviceResult<UpDeviceConnection>> getDeviceConnection(String deviceId);

    Observable<UpDeviceResult<List<UpDeviceBaseInfo>>> getSubDevBaseInfoList(String deviceId);

    Observable<UpDeviceResult<List<UpDeviceAttribute>>> getDeviceAttributeList(String deviceId);

    Observable<UpDeviceResult<List<UpDeviceCaution>>> getDeviceCautionList(String deviceId);

    Observable<UpDeviceResult<UpDeviceAttribute>> getDeviceAttributeByName(String deviceId, String attrName, int millis);

    Observable<UpDeviceResult<String>> executeDeviceCommand(String deviceId, UpDeviceCommand deviceCommand, int millis);


    Observable<UpDeviceResult<String>> startBoardFota(String deviceId);

    Observable<UpDeviceResult<DeviceFotaInfo>> checkBoardFotaInfoSuccess(String deviceId);

    Observable<UpDeviceResult<DeviceFotaStatusInfo>> fetchBoardFotaStatusSuccess(String deviceId);

    Observable<UpDeviceResult<Boolean>> isModuleNeedOta(String deviceId);

    Observable<UpDeviceResult<DeviceOtaStatusInfo>> moduleOTA(String deviceId);

    Observable<UpDeviceResult<String>> fetchBLEHistoryData(String deviceId);

    Observable<UpDeviceResult<String>> cancelFetchBLEHistoryData(String deviceId);

    Observable<UpDeviceResult<Boolean>> isBound(String deviceId);

    Observable<UpDeviceResult<String>> getDeviceBindInfo(String deviceId, Map<String, ? super Object> params);

    Observable<UpDeviceResult<String>> refreshUsdkDeviceList();
}
