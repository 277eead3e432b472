/*
 * Holds the Wi-Fi router details for a Bluetooth-driven bind, created through the nested Builder.
 * The Builder normalises the BSSID, and the constructor turns a null password into an empty
 * string. The target ConfigurableDeviceInfo is not part of the builder: it is attached afterwards
 * through setConfigurableDevice, as Binding.bindDeviceByBLE does just before it starts
 * BleConfigBind.
 */
package com.galdarix.uhome.usdk.bind;

import com.galdarix.uhome.search.model.ConfigurableDeviceInfo;

/**
 * 蓝牙绑定方式使用的绑定对象
 */

public final class BLEBindInfo extends BindInfo {
    private String mSsid;
    private String mBssid;
    private String mPassword;

    private ConfigurableDeviceInfo mConfigurableDevice;

    private BLEBindInfo(Builder builder) {
        super(builder.mCsNode, builder.mTimeout);
        this.mSsid = builder.mSsid;
        this.mBssid = builder.mBssid;
        // A missing password becomes "", so getPassword never returns null for an instance built
        // here.
        this.mPassword = builder.mPassword == null ? "" : builder.mPassword;
    }

    /**
     * This value can change after construction, and the builder's copy constructor does not carry
     * it over, so it must be set again on every rebuilt instance.
     */
    public void setConfigurableDevice(ConfigurableDeviceInfo configurableDevice) {
        mConfigurableDevice = configurableDevice;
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

    public ConfigurableDeviceInfo getConfigurableDevice() {
        return mConfigurableDevice;
    }

    public static final class Builder extends BindInfoBuilder<Builder> {
        private String mSsid;
        private String mBssid;
        private String mPassword;

        public Builder() {
            this.mSsid = null;
            this.mBssid = null;
            this.mPassword = null;
        }

        /**
         * Seeds a builder from an existing instance so it can be edited; the password copied is
         * already normalised, and the configurable device is not copied.
         */
        public Builder(BLEBindInfo bindType) {
            this.mSsid = bindType.mSsid;
            this.mBssid = bindType.mBssid;
            this.mPassword = bindType.mPassword;
            this.mTimeout = bindType.getTimeout();
            this.mCsNode = bindType.getAppCsNode();
        }

        public Builder routerInfo(String ssid, String bssid, String password) {
            this.mSsid = ssid;

            if (bssid == null) {
                this.mBssid = null;
            } else {
                // Removes colons and uppercases, so "aa:bb:cc:0d:ee:ff" becomes "AABBCC0DEEFF"; a
                // BSSID given without colons is only uppercased.
                this.mBssid = bssid.replace(":", "").toUpperCase();
            }

            this.mPassword = password;
            return this;
        }

        public BLEBindInfo build() {
            return new BLEBindInfo(this);
        }
    }
}
