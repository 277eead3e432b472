/*
 * A singleton facade over one SmartDeviceNative; nearly every method passes its arguments straight
 * through and returns the native result unchanged. The constructor wires MessageCommunicator in as
 * the receiver for user packages before getInstance can return, so every caller sees that link
 * already in place. callback forwards messages to the native layer after making sure
 * SmartDeviceService2 exists. send, required by RequestSender2, sends nothing and returns 0.
 */
package com.galdarix.uhome.smart.service;

import com.galdarix.uhome.usdk.base.message.MessageCommunicator;
import com.galdarix.uhome.usdk.base.message.RequestSender2;
import com.galdarix.uhome.usdk.base.json.BasicReq;

public class SmartDeviceService implements RequestSender2 {

    /**
     * Created once in the constructor and never replaced, so all calls share one native binding.
     */
    private SmartDeviceNative nativeDevice;

    private static class Holder {
        private static SmartDeviceService instance = new SmartDeviceService();
    }

    public static SmartDeviceService getInstance() {
        return Holder.instance;
    }

    private SmartDeviceService() {
        nativeDevice = new SmartDeviceNative();
        // This runs inside the singleton's construction, so the receiver is registered before any
        // native method can be reached through this class.
        nativeDevice.setUserPackageReceive(MessageCommunicator.getInstance());
    }

    public int init(String appId, int port, String mac, String type) {
        return nativeDevice.init(appId, port, mac, type);
    }

    public int release() {
        return nativeDevice.release();
    }

    /**
     * Forwards to the callback inherited from BaseNative. The noumenon loop-back reaches the smart
     * stack here, so the service that registers the smart notifies and hears them is made first.
     */
    public void callback(String smartDeviceJsonMessage) {
        // The return value is discarded; the call is made only so the instance exists before the
        // message is handled.
        SmartDeviceService2.getInstance();
        nativeDevice.callback(smartDeviceJsonMessage);
    }

    /**
     * The last parameter, named mac, is passed in the native extra_json position.
     */
    public String addDevice(String masterMac, String slaveMac, String type, String subDev, String feature, String pincode, String mac) {
        return nativeDevice.addDevice(masterMac, slaveMac, type, subDev, feature, pincode, mac);
    }

    public String addSlaveDevice(String masterMac, String slaveMac, String type, String subDev, String feature, String pincode, String mac) {
        return nativeDevice.addSlaveDevice(masterMac, slaveMac, type, subDev, feature, pincode, mac);
    }

    public String addDeviceByRandomPrefix(String masterMac,
                                                String slaveMac,
                                                String type,
                                                String subDev,
                                                String feature,
                                                boolean extra) {
        return nativeDevice.addDeviceByRandomPrefix(masterMac, slaveMac, type, subDev, feature, extra);
    }

    public int delDevice(String slaveMac) {
        return nativeDevice.delDevice(slaveMac);
    }

    /**
     * The uuid argument fills the native extra_json parameter; reportAlarm does the same.
     */
    public int reportStatus(String status_json, String uuid) {
        return nativeDevice.reportStatus(status_json, uuid);
    }

    public int reportAlarm(String json, String uuid) {
        return nativeDevice.reportAlarm(json, uuid);
    }

    public int reportBigData(String type, String devId, String bigDate_json, int isStatus) {
        return nativeDevice.reportBigData(type, devId, bigDate_json, isStatus);
    }

    public int readRsp(String uuid, int result, String property_name, int property_value) {
        return nativeDevice.readRsp(uuid, result, property_name, property_value);
    }

    public int writeRsp(String seq, int result, int property_error) {
        return nativeDevice.writeRsp(seq, result, property_error);
    }
    public int opRsp(String uuid, int result, String errorName, int args) {
        return nativeDevice.opRsp(uuid, result, errorName, args);
    }

    public int bindWindow(String mac, String replayJson) {
        return nativeDevice.bindWindow(mac, replayJson);
    }

    public int businessUp(String masterMac, String slaveMac, byte[] msg, int length) {
        return nativeDevice.businessUp(masterMac, slaveMac, msg, length);
    }

    public int refreshMdns() {
        return nativeDevice.refreshMdns();
    }

    public int restartDevGW() {
        return nativeDevice.restartDevGW();
    }

    public String getBindQRCode(String appId, String param) {
        return nativeDevice.getBindQRCode(appId, param);
    }

    /**
     * The double wifiMode is cast to int, which truncates toward zero; for example, 2.9 becomes 2
     * and -1.5 becomes -1.
     */
    public int bindDevice(String masterMac, String slaveMac, String deviceToken, double wifiMode, int delayConfirmTime) {
        return nativeDevice.bindDevice(masterMac, slaveMac, deviceToken, (int) wifiMode, delayConfirmTime);
    }

    public int startWifiScanDevice(int timeoutSeconds) {
        return nativeDevice.startWifiScanDevice(timeoutSeconds);
    }

    public int stopWifiScanDevice() {
        return nativeDevice.stopWifiScanDevice();
    }

    public int bindDeviceBySmartLink(String slaveMac, String brandName, String ssid, String companyName, String passwd, int timeout) {
        return nativeDevice.bindDeviceBySmartLink(slaveMac, brandName, ssid, companyName, passwd, timeout);
    }

    @Override
    public int send(BasicReq basicReq) {
        // Always returns 0 without sending the request anywhere.
        return 0;
    }
}
