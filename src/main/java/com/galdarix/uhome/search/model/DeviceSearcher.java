/*
 * Single entry point that forwards device-search calls to three service singletons.
 * NetworkSearchService handles Wi-Fi devices, SmartConfigScanner handles the BLE search, and
 * BleSearchService handles gateway control devices. It keeps no state besides these references, so
 * start/stop order and how results are delivered depend on the services. One listener is attached
 * to both the Wi-Fi and gateway services, while the BLE scanner takes a request and returns its
 * error directly.
 */
package com.galdarix.uhome.search.model;

import com.galdarix.uhome.search.service.BleSearchService;
import com.galdarix.uhome.search.service.NetworkSearchService;
import com.galdarix.uhome.search.service.SmartConfigScanner;
import com.galdarix.uhome.usdk.base.api.DeviceCategory;
import com.galdarix.uhome.usdk.base.api.DeviceEntity;
import com.galdarix.uhome.usdk.base.api.ICallback;
import com.galdarix.uhome.usdk.base.api.uSDKError;

import java.util.ArrayList;

/**
 * 该类用来管理查找设备(WIFI/蓝牙/网关)
 */
public class DeviceSearcher {

    /**
     * Holder idiom: the JVM creates INSTANCE on the first getInstance call, which makes it lazy
     * and thread-safe without locks.
     */
    private static class InstanceHolder {
        private static DeviceSearcher INSTANCE = new DeviceSearcher();
    }

    public static DeviceSearcher getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private NetworkSearchService wifiSearcher;
    private SmartConfigScanner bleSearcher;
    private BleSearchService gatewaySearcher;

    /**
     * Each service singleton is looked up once here; these fields are assigned nowhere else.
     */
    private DeviceSearcher() {
        wifiSearcher = NetworkSearchService.getInstance();
        bleSearcher = SmartConfigScanner.getInstance();
        gatewaySearcher = BleSearchService.getInstance();
    }

    // WIFI查找管理接口

    /**
     * 开始扫描
     */
    public void startWifiSearch(ICallback<Void> callback) {
        wifiSearcher.start(callback);
    }

    /**
     * 停止扫描
     */
    public void stopWifiSearch(ICallback<Void> callback) {
        wifiSearcher.stop(callback);
    }


    // 蓝牙查找管理接口
    public void startGatewaySearch(ICallback<Void> callback) {
        gatewaySearcher.startControlScan(callback);
    }

    public void stopGatewaySearch(ICallback<Void> callback) {
        gatewaySearcher.stopControlScan(callback);
    }

    // 查找管理公共接口
    public void addListener(ControlDeviceListener listener){
        wifiSearcher.addListener(listener);
        gatewaySearcher.addControlListener(listener);
    }

    public void removeListener(ControlDeviceListener listener){
        wifiSearcher.removeListener(listener);
        gatewaySearcher.removeControlListener(listener);
    }

    public DeviceEntity findWifiDevice(String devId){
        return wifiSearcher.getDevice(devId);
    }

    public DeviceEntity findGatewayDevice(String devId){
        return gatewaySearcher.findControlDevice(devId);
    }

    public ArrayList<DeviceEntity> getAllWifiDevices(){
        // A one-element list holding ALL_TYPE is passed as the filter to ask for every category.
        ArrayList<DeviceCategory> types = new ArrayList<>(1);
        types.add(DeviceCategory.ALL_TYPE);
        return getWifiDevices(types);
    }

    public ArrayList<DeviceEntity> getAllGatewayDevices(){
        ArrayList<DeviceCategory> types = new ArrayList<>(1);
        types.add(DeviceCategory.ALL_TYPE);
        return getGatewayDevices(types);
    }

    public ArrayList<DeviceEntity> getWifiDevices(ArrayList<DeviceCategory> types){
        return wifiSearcher.getDevices(types);
    }

    public ArrayList<DeviceEntity> getGatewayDevices(ArrayList<DeviceCategory> types){
        return gatewaySearcher.listControlDevicesByType(types);
    }

    /**
     * Unlike the callback-based methods, this returns the scanner's result synchronously.
     */
    public uSDKError startBleSearch(SearchRequest request) {
        return bleSearcher.registerReceiver(request);
    }

    public uSDKError stopBleSearch() {
        return bleSearcher.unregisterReceiver();
    }

}
