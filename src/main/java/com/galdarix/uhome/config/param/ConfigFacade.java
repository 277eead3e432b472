/*
 * Provides one entry point for device configuration by delegating each call to one of five service
 * singletons. Smart link goes to SmartLinkConfigManager and soft AP to SoftApService.
 * Password-free binding goes to NoPasswordConfigManager, bind-info lookup to ConfigManager, and
 * BLE configuration to BleConfigService. The facade keeps no state beyond these references, and
 * every public method is a single call whose result or callback comes straight from the service.
 */
package com.galdarix.uhome.config.param;

import com.galdarix.uhome.config.service.BleConfigService;
import com.galdarix.uhome.config.service.ConfigManager;
import com.galdarix.uhome.config.service.NoPasswordConfigManager;
import com.galdarix.uhome.config.service.SmartLinkConfigManager;
import com.galdarix.uhome.config.service.SoftApService;
import com.galdarix.uhome.trace.api.TraceNode;
import com.galdarix.uhome.usdk.base.api.CallbackResult;
import com.galdarix.uhome.usdk.base.api.ErrorCallback;
import com.galdarix.uhome.usdk.base.api.ICallback;
import com.galdarix.uhome.usdk.base.api.ProgressCallback;
import com.galdarix.uhome.usdk.base.api.uSDKError;

import java.util.List;

public class ConfigFacade {

    private SmartLinkConfigManager configService;

    private SoftApService deviceService;

    private NoPasswordConfigManager bindService;

    private BleConfigService bleService;

    private ConfigManager tokenService;

    private static class InstanceHolder {
        private static ConfigFacade INSTANCE = new ConfigFacade();
    }

    public static ConfigFacade getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Runs once, when InstanceHolder is first initialised, so the facade keeps whatever service
     * instances their getInstance methods returned at that moment.
     */
    private ConfigFacade() {
        configService = SmartLinkConfigManager.getInstance();
        deviceService = SoftApService.getInstance();
        bindService = NoPasswordConfigManager.getInstance();
        bleService = BleConfigService.getInstance();
        tokenService = ConfigManager.getInstance();
    }

    /**
     * The uSDKError from the smart link manager is returned as is; this method adds no checks of
     * its own on ssid, password or timeouts.
     */
    public uSDKError startConfig(String ssid, String password, String uplusId,
                                 String listPath, List<String> bindDeviceList,
                                 boolean reconfig, int configTimeout, int maxTotalTime) {
        return configService.configDeviceBySmartLink(ssid, password, uplusId,
                listPath, bindDeviceList, reconfig, configTimeout, maxTotalTime);
    }

    public uSDKError cancelConfig() {
        return configService.stopConfig();
    }

    /**
     * Starts the soft AP service with the callback, and removeConfigListener stops it with the
     * same callback.
     */
    public void addConfigListener(ErrorCallback errorCallback) {
        deviceService.startService(errorCallback);
    }

    public void removeConfigListener(ErrorCallback errorCallback) {
        deviceService.stopService(errorCallback);
    }

    public void setConfigListener(ErrorCallback errorCallback) {
        deviceService.getSmartLinkConfigErrorInfo(errorCallback);
    }

    public void sendConfigInfo(DeviceConfigInfo deviceConfigInfo, boolean reconfig,
                               boolean smartLink, TraceNode traceNode,
                               ICallback<Integer> callback) {
        deviceService.configDeviceBySoftAp(deviceConfigInfo, reconfig, smartLink, traceNode, callback);
    }

    public void queryDeviceList(boolean reset, TraceNode traceNode,
                                ICallback<CallbackResult<DeviceConfigInfo>> callback) {
        deviceService.getSoftApDeviceConfigInfo(reset, traceNode, callback);
    }

    public void requestBindToken(String deviceCode, String devId, int maxQueryCount,
                                 ICallback<CallbackResult<String>> callback) {
        bindService.configDeviceByNoPassword(deviceCode, devId, maxQueryCount, callback);
    }

    /**
     * Despite the add-listener name, this passes the callback to
     * NoPasswordConfigManager.stopConfig.
     */
    public void addBindListener(ErrorCallback errorCallback) {
        bindService.stopConfig(errorCallback);
    }

    /**
     * Synchronous, unlike the callback-based methods: the bind info string comes straight back
     * from ConfigManager.getDeviceBindInfo.
     */
    public String queryTokenValue(String uplusId, String devId) {
        return tokenService.getDeviceBindInfo(uplusId, devId);
    }

    public void startBleConfig(String bleDevId, String uplusId, String devId,
                               String passcode, String certificate, String registrationId,
                               int maxRetries, TraceNode traceNode,
                               ProgressCallback<String, Integer> callback) {
        bleService.startBleConfig(bleDevId, uplusId, devId,
                passcode, certificate, registrationId,
                maxRetries, traceNode, callback);
    }

    /**
     * Calls scheduleStopCheck, so the BLE configuration is not ended within this call.
     */
    public void stopBleConfig() {
        bleService.scheduleStopCheck();
    }

    public void startBleConfigWithInfo(BleCfgSimpleParam bleCfgSimpleParam, int maxRetries,
                                       TraceNode traceNode,
                                       ProgressCallback<String, Integer> callback) {
        bleService.startSimpleConfig(bleCfgSimpleParam, maxRetries, traceNode, callback);
    }

}
