/*
 * Holds what is known about one device being configured: identifiers, gateway endpoints, its
 * access-point list, timeouts, retry count, country, mode and token. Most string fields start as
 * "", and several setters turn null into "" so they stay non-null. updateInfo rewrites the
 * identifying fields in one step and derives connectStatus from the uplusId. Setters for bound,
 * connectStatus, productId and apInfoList are protected, so only same-package code or subclasses
 * change them.
 */
package com.galdarix.uhome.config.param;

import com.galdarix.uhome.usdk.base.api.DeviceCategory;
import com.galdarix.uhome.usdk.base.util.UplusIdParser;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DeviceConfigInfo implements Serializable {
    /**
     * A fixed serialVersionUID keeps serialized instances readable by later builds as long as the
     * fields stay compatible.
     */
    private static final long serialVersionUID = 9022068141696663847L;

    private String uplusId = "";

    private String deviceCode = "";

    private String devId = "";

    private String productId = "";

    private String backupGatewayDomain = "";

    private String backupGatewayAddress = "";

    /**
     * Unlike its neighbours this has no initializer, so it is null until setGatewayAddress runs,
     * and that setter turns null into "".
     */
    private String gatewayAddress;

    private String mainGatewayDomain = "";

    private int mainGatewayPort = 0;

    private DeviceCategory connectStatus = DeviceCategory.UNKNOWN;

    private boolean bound;

    private List<ApConfigInfo> apInfoList = new ArrayList<ApConfigInfo>();

    private int timeoutSeconds;

    private int retryCount;

    private String country;

    /**
     * Starts at 1 until setMode or updateInfo supplies another value.
     */
    private int mode = 1;

    private String token;

    public DeviceConfigInfo() {
        super();
    }

    public String getMainGatewayDomain() {
        return mainGatewayDomain;
    }

    public void setMainGatewayDomain(String mainGatewayDomain) {
        this.mainGatewayDomain = mainGatewayDomain;
    }

    protected boolean getBound() {
        return bound;
    }

    protected void setBound(boolean bound) {
        this.bound = bound;
    }

    public int getMainGatewayPort() {
        return mainGatewayPort;
    }

    public void setMainGatewayPort(int mainGatewayPort) {
        this.mainGatewayPort = mainGatewayPort;
    }

    /**
     * devId goes through setDevId, so null becomes "" and "ab12" becomes "AB12", while productId
     * is assigned directly and a null stays null. apInfos is stored as the same list reference.
     * Main gateway domain and port are reset to "" and 0. Token, country, gateway addresses and
     * timeouts are left untouched.
     */
    public void updateInfo(String deviceCode, String uplusId,
                           String devId, String productId,
                           List<ApConfigInfo> apInfos, int mode) {
        this.deviceCode = deviceCode;
        this.uplusId = uplusId;
        // connectStatus is derived here rather than passed in, by parsing uplusId and taking its
        // device category.
        this.connectStatus = UplusIdParser.parse(uplusId).getDeviceCategory();
        setDevId(devId);
        this.productId = productId;
        this.apInfoList = apInfos;
        this.mainGatewayDomain = "";
        this.mainGatewayPort = 0;
        this.mode = mode;
    }

    public String getDeviceCode() {
        return deviceCode;
    }

    public String getUplusId() {
        return uplusId;
    }

    public void setUplusId(String uplusId) {
        this.uplusId = uplusId;
    }

    public DeviceCategory getConnectStatus() {
        return connectStatus;
    }

    protected void setConnectStatus(DeviceCategory status) {
        this.connectStatus = status;
    }

    public String getDevId() {
        return devId;
    }

    public void setDevId(String devId) {
        // Null becomes "" before upper-casing, so a null argument never reaches toUpperCase;
        // "a1b2" is stored as "A1B2".
        devId = devId != null ? devId : "";
        this.devId = devId.toUpperCase();
    }

    protected String getProductId() {
        return productId;
    }

    protected void setProductId(String productId) {
        // Null is mapped to "" here; updateInfo bypasses this setter and assigns productId
        // directly.
        productId = productId != null ? productId : "";
        this.productId = productId;
    }

    public List<ApConfigInfo> getApInfoList() {
        return apInfoList;
    }

    protected void setApInfoList(List<ApConfigInfo> apInfoList) {
        this.apInfoList = apInfoList;
    }

    public void setGatewayAddress(String gatewayAddress) {
        gatewayAddress = gatewayAddress != null ? gatewayAddress : "";
        this.gatewayAddress = gatewayAddress;
    }

    public String getGatewayAddress() {
        return gatewayAddress;
    }

    public void setBackupGatewayDomain(String backupGatewayDomain) {
        backupGatewayDomain = backupGatewayDomain != null ? backupGatewayDomain : "";
        this.backupGatewayDomain = backupGatewayDomain;
    }

    public String getBackupGatewayDomain() {
        return backupGatewayDomain;
    }

    public void setBackupGatewayAddress(String backupGatewayAddress) {
        backupGatewayAddress = backupGatewayAddress != null ? backupGatewayAddress : "";
        this.backupGatewayAddress = backupGatewayAddress;
    }

    public String getBackupGatewayAddress() {
        return backupGatewayAddress;
    }

    public int getTimeoutSeconds() {
        return timeoutSeconds;
    }

    public void setTimeoutSeconds(int timeoutSeconds) {
        this.timeoutSeconds = timeoutSeconds;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * Leaves out deviceCode, productId, the gateway addresses, connectStatus and the AP list, so
     * those do not show in logs that print this object.
     */
    @Override
    public String toString() {
        return "DeviceConfigInfo{" +
                "uplusId=" + uplusId +
                ", devId=" + devId +
                ", mainGatewayDomain=" + mainGatewayDomain +
                ", mainGatewayPort=" + mainGatewayPort +
                ", country=" + country +
                ", mode=" + mode +
                ", token=" + token +
                "}";
    }
}
