/*
 * Carries the result of a firmware-version check for a device board, and also serves as the
 * request for starting an upgrade. Instances come only from Builder. It copies the current version
 * and model from a DevCheckFWVerResp. Only when that response has a firmware section does it also
 * copy the new version, description, timeout, package URL, digest and key fields, and size.
 * needFOTA records whether that section existed, so when it is false every new-version field stays
 * null and the timeout and size stay 0.
 */
package com.galdarix.uhome.control.cloud.api;

import com.galdarix.uhome.control.cloud.json.resp.DevCheckFWVerResp;
import com.galdarix.uhome.usdk.base.annotation.ExportedApi;

/**
 * @ClassName: FOTAInfo
 * @Description: FOTA升级信息
 */
@ExportedApi
public class FOTAInfo {
    /**
     * 当前版本
     */
    @ExportedApi
    private String currentVersion;
    /**
     * 新版本
     */
    @ExportedApi
    private String newVersion;
    /**
     * 新版本描述
     */
    private String newVersionDescription;
    /**
     * 设备型号
     */
    private String model;
    /**
     * 超时时间
     */
    private int timeoutInterval;
    /**
     * 升级包URL
     */
    @ExportedApi
    private String upgradePackageURL;

    /**
     * Copied from the firmware section together with digestAlg; null when isNeedFOTA is false.
     */
    @ExportedApi
    private String digest;
    /**
     * 密钥算法
     */
    private String keyAlg;
    /**
     * Set from the firmware section alongside keyAlg; null when no firmware was reported.
     */
    private String key;
    /**
     * 数字摘要算法
     */
    private String digestAlg;

    /**
     * 是否需要进行FOTA
     */
    private boolean needFOTA;
    /**
     * 升级包大小
     */
    private int size;

    /**
     * Private, so outside code obtains instances only through Builder.build.
     */
    private FOTAInfo() {
    }

    /**
     * 是否有可用的FOTA信息
     *
     * @return true有
     */
    @ExportedApi
    public boolean isNeedFOTA() {
        // True exactly when build found a non-null firmware section in the response.
        return needFOTA;
    }

    public void setNeedFOTA(boolean needFOTA) {
        this.needFOTA = needFOTA;
    }

    /**
     * 获取fota包大小
     *
     * @return int
     */
    @ExportedApi
    public int getSize() {
        // 0 when no firmware was reported, since build sets it only inside the firmware branch; no
        // unit is defined here.
        return size;
    }

    /**
     * <p>设置fota包大小</p>
     *
     * @param size
     */
    public void setSize(int size) {
        this.size = size;
    }

    /**
     * 获取当前版本号
     *
     * @return 当前版本号
     */
    @ExportedApi
    public String getCurrentVersion() {
        return currentVersion;
    }

    public void setCurrentVersion(String currentVersion) {
        this.currentVersion = currentVersion;
    }

    /**
     * 获取最新版本号
     *
     * @return 最新版本号
     */
    @ExportedApi
    public String getNewVersion() {
        return newVersion;
    }

    public void setNewVersion(String newVersion) {
        this.newVersion = newVersion;
    }

    /**
     * 获取新版本描述
     *
     * @return 新版本描述
     */
    @ExportedApi
    public String getNewVersionDescription() {
        return newVersionDescription;
    }

    public void setNewVersionDescription(String newVersionDescription) {
        this.newVersionDescription = newVersionDescription;
    }

    /**
     * 获取设备型号
     *
     * @return 设备型号
     */
    @ExportedApi
    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    /**
     * 获取超时时间
     *
     * @return 超时时间
     */
    @ExportedApi
    public int getTimeoutInterval() {
        // Copied unchanged from the firmware timeout; 0 when isNeedFOTA is false.
        return timeoutInterval;
    }

    public void setTimeoutInterval(int timeoutInterval) {
        this.timeoutInterval = timeoutInterval;
    }

    /**
     * 获取FOTA升级包URL
     *
     * @return FOTA升级包URL
     */
    public String getUpgradePackageURL() {
        return upgradePackageURL;
    }

    public void setUpgradePackageURL(String upgradePackageURL) {
        this.upgradePackageURL = upgradePackageURL;
    }

    public String getDigestAlg() {
        return digestAlg;
    }

    public void setDigestAlg(String digestAlg) {
        this.digestAlg = digestAlg;
    }

    public String getDigest() {
        return digest;
    }

    public void setDigest(String digest) {
        this.digest = digest;
    }

    public String getKeyAlg() {
        return keyAlg;
    }

    public void setKeyAlg(String keyAlg) {
        this.keyAlg = keyAlg;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    @Override
    public String toString() {
        // size is printed inside quotes like the string fields, for example size='1024'.
        return "FOTAInfo{" +
                "currentVersion='" + currentVersion + '\'' +
                ", newVersion='" + newVersion + '\'' +
                ", newVersionDescription='" + newVersionDescription + '\'' +
                ", model='" + model + '\'' +
                ", timeoutInterval=" + timeoutInterval +
                ", upgradePackageURL='" + upgradePackageURL + '\'' +
                ", digestAlg='" + digestAlg + '\'' +
                ", digest='" + digest + '\'' +
                ", keyAlg='" + keyAlg + '\'' +
                ", key='" + key + '\'' +
                ", size='" + size + '\'' +
                '}';
    }


    /**
     * Holds a single response; calling setResponse again before build replaces it.
     */
    public static class Builder {

        private DevCheckFWVerResp response;

        public Builder setResponse(DevCheckFWVerResp response) {
            this.response = response;
            return this;
        }

        /**
         * Returns null when no response was set, otherwise a new FOTAInfo on each call, so two
         * builds from one response give separate objects.
         */
        public FOTAInfo build() {
            FOTAInfo fotaReqInfo = null;
            if (response != null) {
                fotaReqInfo = new FOTAInfo();
                fotaReqInfo.setCurrentVersion(response.getVers());
                fotaReqInfo.setModel(response.getModel());
                DevCheckFWVerResp.Firmware firmWare = response.getFirmware();
                // Example: a response whose getFirmware() is null yields needFOTA false, with
                // currentVersion and model filled and every other field at its default.
                fotaReqInfo.setNeedFOTA(firmWare != null);
                if (fotaReqInfo.isNeedFOTA()) {
                    // Reached only with a non-null firmWare, so these getters never run on a
                    // missing section.
                    fotaReqInfo.setNewVersion(firmWare.getVers());
                    fotaReqInfo.setNewVersionDescription(firmWare.getDesc());
                    fotaReqInfo.setTimeoutInterval(firmWare.getTimeout());
                    fotaReqInfo.setUpgradePackageURL(firmWare.getUrl());
                    fotaReqInfo.setDigestAlg(firmWare.getDigestAlg());
                    fotaReqInfo.setDigest(firmWare.getDigest());
                    fotaReqInfo.setKeyAlg(firmWare.getKeyAlg());
                    fotaReqInfo.setKey(firmWare.getKey());
                    fotaReqInfo.setSize(firmWare.getSize());
                }

            }
            return fotaReqInfo;
        }
    }

}
