/*
 * Serializable value object for a device's id, uplus id, online flag, software type and product
 * code, plus module OTA state that only code in this package can set. The device id is upper-cased
 * on the way in.
 */
package com.galdarix.uhome.usdk.api;

import android.text.TextUtils;

import java.io.Serializable;

public class uSDKDeviceInfo implements Serializable {

    private String mDeviceId;
    private String mUplusId;
    private boolean mOnline;
    private String mSoftwareType;
    protected String mProductCode;
    private boolean isModuleNeedOTA; // 是否需要模组升级
    private String moduleOTATargetVersion; // 模组升级的目标版本号
    private String moduleOTATargetFile; // 模组升级的目标文件

    /**
     * Leaves every field at its default, with null strings and false flags.
     */
    public uSDKDeviceInfo() {
    }

    public uSDKDeviceInfo(String deviceId, String uplusId, String softwareType, boolean isOnline) {
        // Runs the three-argument constructor first, so the id is upper-cased and online is set
        // before the software type is stored.
        this(deviceId, uplusId, isOnline);
        setSoftwareType(softwareType);
    }

    /**
     * 构造器
     * @param deviceId
     * @param uplusId
     * @param isOnline
     */
    public uSDKDeviceInfo(String deviceId, String uplusId, boolean isOnline) {
        setDeviceId(deviceId);
        setUplusId(uplusId);
        this.mOnline = isOnline;
    }

    protected void setDeviceId(String deviceId){
        // Upper-cases non-empty ids, so ab12cd becomes AB12CD; null and empty strings are stored
        // unchanged, which also keeps toUpperCase away from a null reference.
        this.mDeviceId = !(TextUtils.isEmpty(deviceId)) ? deviceId.toUpperCase() : deviceId;
    }

    protected void setUplusId(String uplusId){
        this.mUplusId = uplusId;
    }

    private void setSoftwareType(String softwareType){
        this.mSoftwareType = softwareType;
    }

    public void setProductCode(String productCode) {
        this.mProductCode = productCode;
    }

    public String getSoftwareType() {
        return mSoftwareType;
    }

    public String getDeviceId() {
        return mDeviceId;
    }

    public String getUplusId() {
        return mUplusId;
    }

    public boolean isOnline() {
        return mOnline;
    }

    public void setOnline(boolean isOnline) {
        this.mOnline = isOnline;
    }

    public String getProductCode() {
        return mProductCode;
    }

    public boolean isModuleNeedOTA() {
        return isModuleNeedOTA;
    }

    /**
     * Package-private, like the other OTA accessors, so only code in this package changes the
     * upgrade state.
     */
    void setModuleNeedOTA(boolean moduleNeedOTA) {
        isModuleNeedOTA = moduleNeedOTA;
        // Turning the flag off clears the target version, but the target file keeps its value.
        if (!moduleNeedOTA) {
            this.moduleOTATargetVersion = null;
        }
    }

    String getModuleOTATargetVersion() {
        return moduleOTATargetVersion;
    }

    void setModuleOTATargetVersion(String moduleOTATargetVersion) {
        this.moduleOTATargetVersion = moduleOTATargetVersion;
    }

    String getModuleOTATargetFile() {
        return moduleOTATargetFile;
    }

    void setModuleOTATargetFile(String moduleOTATargetFile) {
        this.moduleOTATargetFile = moduleOTATargetFile;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // Lists every field, including the OTA state, for logging.
        sb.append("uSDKDeviceInfo{, ")
                .append("mDeviceId=").append(mDeviceId).append(", ")
                .append("mUplusId=").append(mUplusId).append(", ")
                .append("mSoftwareType=").append(mSoftwareType).append(", ")
                .append("mSoftwamProductCodereType=").append(mProductCode).append(", ")
                .append("mOnline=").append(mOnline).append(", ")
                .append("isModuleNeedOTA=").append(isModuleNeedOTA).append(", ")
                .append("moduleOTATargetVersion=").append(moduleOTATargetVersion).append(", ")
                .append("moduleOTATargetFile=").append(moduleOTATargetFile).append("}");
        return sb.toString();
    }
}
