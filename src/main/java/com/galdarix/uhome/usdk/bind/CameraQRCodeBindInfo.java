/*
 * Carries the Wi-Fi SSID, password and a uplusID for the camera-scan bind. The values are set
 * through the nested Builder and stored without normalisation, so any value not set stays null.
 * Binding.bindDeviceByCameraScanQRCode hands the built object to CameraQRCodeBinder.
 */
package com.galdarix.uhome.usdk.bind;

/**
 * <p>
 * 基于摄像感应方式使用的绑定对象
 */

public class CameraQRCodeBindInfo extends BindInfo {

    private String ssid;
    private String password;
    private String uplusID;

    private CameraQRCodeBindInfo(Builder builder) {
        super(builder.mCsNode, builder.mTimeout);
        this.ssid = builder.ssid;
        this.password = builder.password;
        this.uplusID = builder.uplusID;
    }

    public String getSsid() {
        return ssid;
    }

    public String getPassword() {
        return password;
    }

    public String getUplusID() {
        return uplusID;
    }

    public static final class Builder extends BindInfoBuilder<Builder> {
        private String ssid;
        private String password;
        private String uplusID;

        public Builder() {
        }

        /**
         * Seeds a builder from an existing instance, timeout and trace node included, so one field
         * can be changed and the object rebuilt.
         */
        public Builder(CameraQRCodeBindInfo cameraQRCodeBindInfo) {
            this.ssid = cameraQRCodeBindInfo.ssid;
            this.password = cameraQRCodeBindInfo.password;
            this.uplusID = cameraQRCodeBindInfo.uplusID;
            this.mTimeout = cameraQRCodeBindInfo.getTimeout();
            this.mCsNode = cameraQRCodeBindInfo.getAppCsNode();
        }

        /**
         * Unlike the BLE and SoftAP info classes, a null password is kept as null rather than
         * turned into an empty string.
         */
        public Builder password(String password) {
            this.password = password;
            return this;
        }

        public Builder ssid(String ssid) {
            this.ssid = ssid;
            return this;
        }

        public Builder uplusID(String uplusID) {
            this.uplusID = uplusID;
            return this;
        }


        public CameraQRCodeBindInfo build() {
            return new CameraQRCodeBindInfo(this);
        }
    }
}
