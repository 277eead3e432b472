/*
 * Describes one device by its id, identity, version, type and key strings, and routes its outbound
 * operations to SmartDeviceService2, each tagged with this device's id. Both constructors set the
 * id through setDevId, so it is stored upper-cased. The send methods return nothing and only hand
 * their ErrorCallback on to the service. The DeviceListener2 field is stored and returned here but
 * never called by this class.
 */
package com.galdarix.uhome.smart.api;

import android.text.TextUtils;

import com.galdarix.uhome.smart.api.interfaces.DeviceListener2;
import com.galdarix.uhome.smart.service.SmartDeviceService2;
import com.galdarix.uhome.usdk.base.api.ErrorCallback;

import java.util.List;

public class SmartDevice {
    /**
     * Looked up when the object is built; every send method below goes through this reference.
     */
    private SmartDeviceService2 service = SmartDeviceService2.getInstance();
    private String devId;
    private String uplusId;
    private String swVersion;
    private String hwVersion;
    private String swType;
    private String hwType;
    private String key;
    private DeviceListener2 listener;
    private boolean enabled;

    private SmartDevice() {
    }

    /**
     * Leaves swType and hwType null; use the seven-argument constructor or the setters to fill
     * them.
     */
    public SmartDevice(final String devId, final String uplusId, final String swVersion,
                       final String hwVersion, final String key) {
        this();

        // Goes through setDevId rather than assigning the field, so the id is normalized to upper
        // case the same way in both constructors.
        setDevId(devId);
        this.uplusId = uplusId;
        this.swVersion = swVersion;
        this.hwVersion = hwVersion;
        this.key = key;
    }

    public SmartDevice(final String devId, final String uplusId, final String swVersion,
                       final String hwVersion, final String swType, final String hwType,
                       final String key) {
        this();

        setDevId(devId);
        this.uplusId = uplusId;
        this.swVersion = swVersion;
        this.hwVersion = hwVersion;
        this.swType = swType;
        this.hwType = hwType;
        this.key = key;
    }

    /**
     * Passes this device's id with the pairs to the service's reportStatus.
     */
    public void sendPairs(List<SmartDevicePair> pairs, ErrorCallback listener) {
        service.reportStatus(devId, pairs, listener);
    }

    /**
     * Passes this device's id with the pairs to the service's reportAlarm; nothing is returned
     * here.
     */
    public void readPairs(List<SmartDevicePair> pairs, ErrorCallback listener) {
        service.reportAlarm(devId, pairs, listener);
    }

    public void sendCommand(String cmd, String param, ErrorCallback listener) {
        service.reportBigData(devId, cmd, param, listener);
    }

    /**
     * Forwards the command and the byte array reference to the service's businessUp; Java passes
     * the array itself, not a copy.
     */
    public void sendBytes(String cmd, byte[] upload, ErrorCallback listener) {
        service.businessUp(devId, cmd, upload, listener);
    }

    public void sendCode(int actCode, ErrorCallback listener) {
        service.bindWindow(devId, actCode, listener);
    }

    public String getDevId() {
        return devId;
    }

    public void setDevId(String id) {
        // Upper-cases any non-empty id, so "a1b2" becomes "A1B2"; null and "" are stored unchanged
        // because TextUtils.isEmpty guards toUpperCase, which would throw on null.
        this.devId = !TextUtils.isEmpty(id) ? id.toUpperCase() : id;
    }

    public String getUplusId() {
        return uplusId;
    }

    public void setUplusId(String uplusId) {
        this.uplusId = uplusId;
    }

    public String getSwVersion() {
        return swVersion;
    }

    public void setSwVersion(String swVersion) {
        this.swVersion = swVersion;
    }

    public String getHwVersion() {
        return hwVersion;
    }

    public void setHwVersion(String hwVersion) {
        this.hwVersion = hwVersion;
    }

    public String getSwType() {
        return swType;
    }

    public void setSwType(String swType) {
        this.swType = swType;
    }

    public String getHwType() {
        return hwType;
    }

    public void setHwType(String hwType) {
        this.hwType = hwType;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public DeviceListener2 getListener() {
        return listener;
    }

    /**
     * Only stored; nothing in this class invokes the listener.
     */
    public void setListener(DeviceListener2 listener) {
        this.listener = listener;
    }

    @Override
    public String toString() {
        return "SmartDevice{" +
                "mDevId='" + this.devId + '\'' +
                ", mUplusId='" + this.uplusId + '\'' +
                ", mSwVersion='" + this.swVersion + '\'' +
                ", mHwVersion='" + this.hwVersion + '\'' +
                ", mSwType='" + this.swType + '\'' +
                ", mHwType='" + this.hwType + '\'' +
                ", mKey='" + this.key + '\'' +
                '}';
    }
}
