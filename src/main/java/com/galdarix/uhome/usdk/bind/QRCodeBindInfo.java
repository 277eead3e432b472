/*
 * Holds a QR code string, unchanged from the builder, which Binding.bindDeviceByQRCode passes to
 * QrCodeBinder.
 */
package com.galdarix.uhome.usdk.bind;

/**
 * 二维码绑定对象
 */

public class QRCodeBindInfo extends BindInfo {

    private  String mQRCode;

    private QRCodeBindInfo(Builder builder) {
        super(builder.mCsNode, builder.mTimeout);
        this.mQRCode = builder.mQRCode;
    }
    public String getQRCode(){
        return mQRCode;
    }

    public static final class Builder extends BindInfoBuilder<Builder> {
        private String mQRCode;
        public Builder() {
            this.mQRCode = null;
        }

        /**
         * Copies the code, timeout and trace node of an existing instance so it can be altered and
         * rebuilt.
         */
        public Builder(QRCodeBindInfo qrCodeBindInfo) {
            this.mQRCode = qrCodeBindInfo.mQRCode;
            this.mTimeout = qrCodeBindInfo.getTimeout();
            this.mCsNode = qrCodeBindInfo.getAppCsNode();
        }

        public Builder code(String qrCode) {
            this.mQRCode = qrCode;
            return this;
        }

        public QRCodeBindInfo build() {
            return new QRCodeBindInfo(this);
        }
    }
}
