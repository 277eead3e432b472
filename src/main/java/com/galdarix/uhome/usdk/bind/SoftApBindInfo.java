/*
 * Bind info for the SoftAP path. It holds the router credentials the device should join, an
 * optional main gateway address and country, U+ IDs, a security flag, a background-timer flag and
 * a BSSID for the IoT device. Values are set through the nested Builder, which formats both BSSIDs
 * with NetworkUtils.formatMacAddress, and the private constructor turns a null password into an
 * empty string. Binding.bindDeviceBySoftAp passes the result to SoftApBindProcess.
 */
package com.galdarix.uhome.usdk.bind;

import com.galdarix.library.common.util.NetworkUtils;

import java.util.List;

/**
 * SoftAP绑定对象
 */

public class SoftApBindInfo extends BindInfo {
    private String mSsid;
    private String mBssid;
    private String mPassword;
    private String mMainGatewayDomain;
    /**
     * 0 when no main gateway was set through the builder.
     */
    private int mMainGatewayPort;
    private String mCountry;

    /**
     * Shares the list object passed to the builder; assignment keeps the same reference on build.
     */
    private List<String> mUplusIds;
    private boolean mSecurity;
    private boolean mTimerValidInBackground;
    private String mIotDevBssid;

    private SoftApBindInfo(Builder builder) {
        super(builder.mCsNode, builder.mTimeout);
        this.mSsid = builder.mSsid;
        this.mBssid = builder.mBssid;
        // A missing password becomes "", so getPassword never returns null on an instance built
        // here.
        this.mPassword = builder.mPassword == null ? "" : builder.mPassword;
        this.mMainGatewayDomain = builder.mMainGatewayDomain;
        this.mMainGatewayPort = builder.mMainGatewayPort;
        this.mCountry = builder.mCountry;

        this.mUplusIds = builder.mUplusIds;
        this.mSecurity = builder.mSecurity;
        this.mTimerValidInBackground = builder.mTimerValidInBackground;
        this.mIotDevBssid = builder.mIotDevBssid;
    }

    public String getSsid() {
        return mSsid;
    }

    public String getBssid() {
        return mBssid;
    }

    public String getPassword() {
        return mPassword;
    }

    public String getMainGatewayDomain() {
        return mMainGatewayDomain;
    }

    public int getMainGatewayPort() {
        return mMainGatewayPort;
    }

    public String getCountry() {
        return mCountry;
    }

    public List<String> getUplusIds() {
        return mUplusIds;
    }

    public boolean isSecurity() {
        return mSecurity;
    }

    public boolean isTimerValidInBackground() {
        return mTimerValidInBackground;
    }

    public String getIotDevBssid() {
        return mIotDevBssid;
    }

    public static final class Builder extends BindInfoBuilder<Builder> {
        private String mSsid;
        private String mBssid;
        private String mPassword;
        private String mMainGatewayDomain;
        private int mMainGatewayPort;
        private String mCountry;

        private List<String> mUplusIds;
        private boolean mSecurity;
        private boolean mTimerValidInBackground;
        private String mIotDevBssid;

        public Builder() {
            this.mSsid = null;
            this.mBssid = null;
            this.mPassword = null;
            this.mMainGatewayDomain = null;
            this.mMainGatewayPort = 0;
            this.mCountry = null;

            this.mUplusIds = null;
            this.mSecurity = false;
            // Defaults to true, so the bind timer keeps its configured behaviour in the background
            // unless the caller passes false.
            this.mTimerValidInBackground = true;
            this.mIotDevBssid = null;
        }

        /**
         * Copies every field, including the already normalised password and formatted BSSIDs, so
         * rebuilding without changes gives the same values.
         */
        public Builder(SoftApBindInfo softApBindInfo) {
            this.mSsid = softApBindInfo.mSsid;
            this.mBssid = softApBindInfo.mBssid;
            this.mPassword = softApBindInfo.mPassword;
            this.mMainGatewayDomain = softApBindInfo.mMainGatewayDomain;
            this.mMainGatewayPort = softApBindInfo.mMainGatewayPort;
            this.mCountry = softApBindInfo.mCountry;

            this.mUplusIds = softApBindInfo.mUplusIds;
            this.mSecurity = softApBindInfo.mSecurity;
            this.mTimerValidInBackground = softApBindInfo.mTimerValidInBackground;
            this.mIotDevBssid = softApBindInfo.mIotDevBssid;
            this.mTimeout = softApBindInfo.getTimeout();
            this.mCsNode = softApBindInfo.getAppCsNode();
        }

        /**
         * @param ssid
         * @param bssid    mac地址
         * @param password
         * @return
         */
        public Builder routerInfo(String ssid, String bssid, String password) {
            this.mSsid = ssid;

            // Only the result of NetworkUtils.formatMacAddress is stored; the raw argument is not
            // kept.
            this.mBssid = NetworkUtils.formatMacAddress(bssid);

            this.mPassword = password;
            return this;
        }

        public Builder iotDevBssid(String bssid) {
            // Set separately from the router BSSID, though both pass through the same formatting.
            this.mIotDevBssid = NetworkUtils.formatMacAddress(bssid);
            return this;
        }

        public Builder mainGateway(String ip, int port) {
            // Stored as given, with no check of the address or the port range.
            this.mMainGatewayDomain = ip;
            this.mMainGatewayPort = port;
            return this;
        }

        public Builder country(String country) {
            this.mCountry = country;
            return this;
        }

        public Builder security(boolean security) {
            this.mSecurity = security;
            return this;
        }

        /**
         * app 进入后台后,绑定计时器是否暂停，默认不暂停
         *
         * @param timerValidInBackground
         * @return
         */
        public Builder timerValidInBackground(boolean timerValidInBackground) {
            this.mTimerValidInBackground = timerValidInBackground;
            return this;
        }

        public SoftApBindInfo build() {
            return new SoftApBindInfo(this);
        }
    }
}
