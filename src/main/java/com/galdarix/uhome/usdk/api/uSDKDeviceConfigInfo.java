/*
 * Serializable wrapper around a DeviceConfigInfo that holds every value; each accessor reads or
 * writes one field of it, often under another name, such as the AP SSID kept in the gateway
 * address and the AP password in the backup gateway address. The access-gateway members store
 * nothing.
 */
package com.galdarix.uhome.usdk.api;

import com.galdarix.library.common.util.CollectionUtil;
import com.galdarix.library.common.util.Converter;
import com.galdarix.uhome.config.param.ApConfigInfo;
import com.galdarix.uhome.config.param.DeviceConfigInfo;

import java.io.Serializable;
import java.util.List;

public class uSDKDeviceConfigInfo implements Serializable {

    private static final long serialVersionUID = 9022068141696663847L;

    /**
     * Not null after construction, because both constructors substitute a new DeviceConfigInfo
     * when none is given.
     */
    private DeviceConfigInfo mDeviceConfigInfo;

    /**
     * 构造
     */
    public uSDKDeviceConfigInfo() {
        this.mDeviceConfigInfo = new DeviceConfigInfo();
    }

    public uSDKDeviceConfigInfo(DeviceConfigInfo deviceConfigInfo) {
        if (deviceConfigInfo != null) {
            this.mDeviceConfigInfo = deviceConfigInfo;
        } else {
            this.mDeviceConfigInfo = new DeviceConfigInfo();
        }
    }

    protected DeviceConfigInfo getDeviceConfigInfo() {
        return this.mDeviceConfigInfo;
    }

    public String getMainGatewayDomain() {
        return mDeviceConfigInfo.getMainGatewayDomain();
    }

    public void setMainGatewayDomain(String mainGatewayDomain) {
        mDeviceConfigInfo.setMainGatewayDomain(mainGatewayDomain);
    }

    public int getMainGatewayPort() {
        return mDeviceConfigInfo.getMainGatewayPort();
    }

    public void setMainGatewayPort(int mainGatewayPort) {
        mDeviceConfigInfo.setMainGatewayPort(mainGatewayPort);
    }

    public String getEProtocolVer() {
        // Returns the wrapped device code.
        return (mDeviceConfigInfo.getDeviceCode());
    }

    public String getTypeIdentifier() {
        return mDeviceConfigInfo.getUplusId();
    }

    public uSDKDeviceTypeConst getType() {
        // The type is resolved by the constant name of the wrapped connect status, passed to
        // uSDKDeviceTypeConst.getInstance.
        return uSDKDeviceTypeConst.getInstance(mDeviceConfigInfo.getConnectStatus().name());
    }

    public String getMac() {
        // The MAC lives in the wrapped device id, so setMac and getMac round-trip through that
        // field.
        return mDeviceConfigInfo.getDevId();
    }

    public void setMac(String mac) {
        mDeviceConfigInfo.setDevId(mac);
    }

    /**
     * Builds a new list on each call, with a copy of each AP.
     */
    public List<ApConfigInfo> getAplist() {
        // Only SSID, power and encryption type are carried into each copy; changing a returned
        // entry leaves the wrapped AP untouched.
        Converter<ApConfigInfo, ApConfigInfo> converter = apInfo ->
                new ApConfigInfo(apInfo.getSsid(), apInfo.getPower(), apInfo.getEncryptionType());
        return CollectionUtil.convert(mDeviceConfigInfo.getApInfoList(), converter);
    }

    /**
     * @param apSid the mApSid to set
     * @deprecated 已经弃用
     */
    @Deprecated
    public void setApSid(String apSid) {
        setApSsid(apSid);
    }

    public void setApSsid(String apSsid) {
        // Stored in the gateway address field, which getApSsid reads back.
        mDeviceConfigInfo.setGatewayAddress(apSsid);
    }

    public String getApSsid() {
        return mDeviceConfigInfo.getGatewayAddress();
    }

    public void setApPassword(String apPassword) {
        mDeviceConfigInfo.setBackupGatewayAddress(apPassword);
    }

    public String getApPassword() {
        return mDeviceConfigInfo.getBackupGatewayAddress();
    }

    public int getServerSeconds() {
        // Server seconds are the wrapped timeout in seconds.
        return mDeviceConfigInfo.getTimeoutSeconds();
    }

    public void setServerSeconds(int serverSeconds) {
        mDeviceConfigInfo.setTimeoutSeconds(serverSeconds);
    }

    public int getSeconds() {
        // Reads the wrapped retry count; setSeconds writes the same field.
        return mDeviceConfigInfo.getRetryCount();
    }

    public void setSeconds(int seconds) {
        mDeviceConfigInfo.setRetryCount(seconds);
    }

    public String getCountry() {
        return mDeviceConfigInfo.getCountry();
    }

    public void setCountry(String country) {
        mDeviceConfigInfo.setCountry(country);
    }

    @Deprecated
    public String getAccessGatewayDomain() {
        // Always null; the matching setter discards its argument, and the port getter always
        // returns 0.
        return null;
    }

    @Deprecated
    public int getAccessGatewayPort() {
        return 0;
    }

    @Deprecated
    public void setAccessGatewayDomain(String accessGatewayDomain) {
    }

    @Deprecated
    public void setAccessGatewayPort(int accessGatewayPort) {
    }

    @Override
    public String toString() {
        // Formatting is left to the wrapped DeviceConfigInfo.
        return mDeviceConfigInfo.toString();
    }
}
