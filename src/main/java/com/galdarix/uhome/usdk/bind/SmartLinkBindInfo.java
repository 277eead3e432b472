/*
 * Carries SmartLink parameters: router SSID and password, the BSSID, a device ID, a list of U+ IDs
 * and a security flag. The Builder fills the BSSID itself from the phone's current network, read
 * through NetworkUtils with the SdkConfig context, because no builder method sets it.
 * Binding.bindDeviceBySmartLink hands built instances to SmartLinkBinder.
 */
package com.galdarix.uhome.usdk.bind;

import android.text.TextUtils;

import com.galdarix.library.common.util.NetworkUtils;
import com.galdarix.uhome.usdk.base.service.SdkConfig;

import java.util.ArrayList;

/**
 * bind info of SmartLink
 */
public class SmartLinkBindInfo extends BindInfo {

    private String ssid;

    /**
     * Stored as given; a missing password stays null here, unlike in the BLE and SoftAP info
     * classes.
     */
    private String password;

    private String deviceId;

    private String bssid;

    /**
     * Holds the caller's list object itself, so changes made to that list after build are visible
     * through getUplusIdList.
     */
    private ArrayList<String> uplusIdList;

    private boolean isSecurity;

    public SmartLinkBindInfo(Builder builder) {
        super(builder.mCsNode, builder.mTimeout);
        this.ssid = builder.ssid;
        this.password = builder.password;
        this.deviceId = builder.deviceId;
        this.bssid = builder.bssid;
        this.uplusIdList = builder.uplusIdList;
        this.isSecurity = builder.isSecurity;
    }

    public String getSsid() {
        return ssid;
    }

    public String getPassword() {
        return password;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getBssid() {
        return bssid;
    }

    public ArrayList<String> getUplusIdList() {
        return uplusIdList;
    }

    public boolean isSecurity() {
        return isSecurity;
    }

    public static final class Builder extends BindInfoBuilder<Builder> {
        private String ssid;
        private String bssid;
        private String password;

        private String deviceId;
        private ArrayList<String> uplusIdList;
        private boolean isSecurity;

        public Builder() {
            this.ssid = null;
            // Read when the builder is created, so the value reflects the network connected at
            // that moment, not at bind time.
            this.bssid = NetworkUtils.getBssid(SdkConfig.getInstance().getContext());
            this.password = null;
            this.uplusIdList = null;
            this.deviceId = null;
            this.isSecurity = false;
        }

        public Builder(SmartLinkBindInfo info) {
            this.ssid = info.ssid;
            // A null or empty stored BSSID is replaced by a fresh read; otherwise the old value is
            // kept, even if the phone has since changed network.
            this.bssid = TextUtils.isEmpty(info.bssid) ? NetworkUtils.getBssid(SdkConfig.getInstance().getContext()) : info.bssid;
            this.deviceId = info.deviceId;
            this.password = info.password;
            this.uplusIdList = info.uplusIdList;
            this.isSecurity = info.isSecurity;
            this.mTimeout = info.getTimeout();
            this.mCsNode = info.getAppCsNode();
        }

        /***
         * WIFI信息
         * @param ssid ssid
         * @param password  password
         * @return Builder
         */
        public Builder routerInfo(String ssid, String password) {
            this.ssid = ssid;
            this.password = password;
            return this;
        }

        /***
         * U+ID
         * @param uplusIdList uplusIdList
         * @return Builder
         */
        public Builder uplusIds(ArrayList<String> uplusIdList) {
            this.uplusIdList = uplusIdList;
            return this;
        }

        /***
         * 设备ID
         * @param deviceId deviceId
         * @return Builder
         */
        public Builder deviceId(String deviceId) {
            // Uppercased, so "0a1b" becomes "0A1B"; null stays null.
            this.deviceId = deviceId == null ? null : deviceId.toUpperCase();
            return this;
        }


        public Builder security(boolean security) {
            isSecurity = security;
            return this;
        }

        public SmartLinkBindInfo build() {
            return new SmartLinkBindInfo(this);
        }
    }
}
