/*
 * Declares what a compat device offers on top of LogicEngineApi. That covers readiness checks,
 * attribute and alarm data, sub-devices and refreshing. It also covers identity and connection
 * fields, change subscriptions, command execution and status analysis. Only declarations appear
 * here, so behaviour comes from the implementing class.
 */
package com.galdarix.uhome.updevice.device.compat;

import com.galdarix.uhome.updevice.UpCommonCallback;
import com.galdarix.uhome.updevice.common.UpDeviceResult;
import com.galdarix.uhome.updevice.device.compat.api.UpDeviceChangeCallback;
import com.galdarix.uhome.updevice.device.compat.api.UpDeviceStatus;
import com.galdarix.uhome.updevice.device.compat.api.UpSubDevChangeCallback;
import com.galdarix.uhome.updevice.device.logic.engine.LogicEngineApi;
import com.galdarix.uhome.updevice.entity.UpDeviceAttribute;
import com.galdarix.uhome.updevice.entity.UpDeviceCaution;
import com.galdarix.uhome.updevice.entity.UpDeviceConnection;

import java.util.List;
import java.util.Map;

/**
 * The API 2.x device interface over the logic engine device: status analysis, change and alarm
 * callbacks, operations with callbacks, and the old getters and setters.
 */
public interface UpCompatEngineApi extends LogicEngineApi {

    /**
     * Three separate readiness questions: the engine API, engine support for this device, and the
     * compat API.
     */
    boolean isEngineApiReady();

    boolean isEngineSupported();

    boolean isCompatApiReady();

    UpDeviceConnection getRequiredConnectionStatus();

    boolean isNotifyDeviceChange();

    /**
     * Takes a single attribute; the overload below takes a list.
     */
    void updateAttribute(UpDeviceAttribute attribute);

    void updateAttribute(List<UpDeviceAttribute> attributes);

    List<UpDeviceAttribute> getCompatAttributeList();

    UpDeviceAttribute getCompatAttributeByName(String name);

    List<UpDeviceCaution> getAlarmList();

    UpCompatSubDev getCompatSubDev(String deviceId);

    List<UpCompatSubDev> getCompatSubDevList();

    /**
     * The refresh methods cover the whole device, its data, its connection status (reporting a
     * boolean), its alarms and its attributes.
     */
    void refreshDevice();

    void refreshDeviceData();

    boolean refreshConnectionStatus();

    void refreshAlarmData();

    void refreshAttributeData();

    String uplusId();

    String getTypeId();

    String getId();

    String getMac();

    String getName();

    void setName(String name);

    String getDeviceIp();

    void setDeviceIp(String deviceIp);

    UpDeviceConnection getConnectionStatus();

    UpDeviceConnection getConnectionStatus(String deviceId);

    void setConnectionStatus(UpDeviceConnection connection);

    void setConnectionStatus(String deviceId, UpDeviceConnection connection);

    UpDeviceStatus getDeviceStatus();

    void setDeviceStatus(UpDeviceStatus status);

    /**
     * Each subscribe has a matching unsubscribe that takes the same callback.
     */
    void subscribeDeviceChange(UpDeviceChangeCallback callback);

    void unsubscribeDeviceChange(UpDeviceChangeCallback callback);

    void subscribeSubDevChange(UpSubDevChangeCallback callback);

    void unsubscribeSubDevChange(UpSubDevChangeCallback callback);

    void invokeDeviceChangeCallback();

    void invokeDeviceAlarmCallback();

    /**
     * Runs a command with its outcome delivered to the callback. The overload below takes a group
     * name and attribute map and returns the result directly instead.
     */
    void execDeviceOperation(String deviceId, UpCompatCommand command, UpCommonCallback<String> callback);

    UpDeviceResult<String> execDeviceOperation(String groupName, Map<String, String> attrMap);

    void getBindInfo(String accessToken, UpCommonCallback<String> callback);

    /**
     * Reads one attribute by name and answers through the callback; the overload below also names
     * a device id.
     */
    void readAttribute(String name, UpCommonCallback<UpDeviceAttribute> callback);

    void readAttribute(String deviceId, String name, UpCommonCallback<UpDeviceAttribute> callback);

    /**
     * The analysis methods take attribute and caution lists, while analysisDeviceStatus takes no
     * input.
     */
    void analysisAttributeData(List<UpDeviceAttribute> attributes);

    void analysisAlarmData(List<UpDeviceCaution> cautions);

    void analysisDeviceStatus();
}
