/*
 * Singleton that pairs a Wi-Fi DeviceScanner with BleSearchService2. startSearch and stopSearch
 * switch both services together and then report RET_USDK_OK without checking either service. The
 * per-transport methods pass the callback through, so their result comes from the service. Device
 * lists and listeners are read from or set on the services directly, and the deprecated methods
 * keep the older ScanDevice-based Wi-Fi path.
 */
package com.galdarix.uhome.search.model;

import com.galdarix.uhome.search.service.BleSearchService2;
import com.galdarix.uhome.search.service.DeviceScanner;
import com.galdarix.uhome.usdk.base.api.ErrorCallback;
import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.util.CallbackUtils;

import java.util.List;

public class SearchDeviceManager {

    private static class InstanceHolder {
        private static SearchDeviceManager INSTANCE = new SearchDeviceManager();
    }

    public static SearchDeviceManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private DeviceScanner wifiService;
    private BleSearchService2 bleService;

    private SearchDeviceManager() {
        wifiService = DeviceScanner.getInstance();
        bleService = BleSearchService2.getInstance();
    }

    public void startSearch(ErrorCallback callback) {
        // Both services are switched before success is reported, so the callback runs only after
        // both calls return, not once any device has been found.
        wifiService.enable();
        bleService.start();
        CallbackUtils.simpleCallback(callback, ErrorConst.RET_USDK_OK);
    }

    public void stopSearch(ErrorCallback callback) {
        wifiService.disable();
        bleService.stop();
        CallbackUtils.simpleCallback(callback, ErrorConst.RET_USDK_OK);
    }

    @Deprecated
    public void startWifiSearch(ErrorCallback callback) {
        wifiService.startScan(callback);
    }

    @Deprecated
    public void stopWifiSearch(ErrorCallback callback) {
        wifiService.stopScan(callback);
    }

    @Deprecated
    public void addLegacyListener(DeviceListener2 deviceListener2) {
        // Sets the listener on the Wi-Fi scanner only; BLE results go through addBleListener
        // instead.
        wifiService.setListener(deviceListener2);
    }

    @Deprecated
    public List<ScanDevice> getWifiScanDevices() {
        return wifiService.getDevices();
    }

    public void startBleSearch(ErrorCallback callback) {
        bleService.startScan(callback);
    }

    public void stopBleSearch(ErrorCallback callback) {
        bleService.stopScan(callback);
    }

    public void addBleListener(BleListener listener) {
        bleService.setDeviceListener(listener);
    }

    public List<ConfigurableDeviceInfo> getBleDevices() {
        return bleService.getDevices();
    }

}
