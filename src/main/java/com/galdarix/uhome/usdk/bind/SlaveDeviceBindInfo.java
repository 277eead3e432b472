/*
 * Describes a slave-device bind: the already bound master uSDKDevice, plus the uplusID and product
 * code of the device to add. It is built through the nested Builder with values stored as given,
 * then passed by Binding.bindSlaveDevice to SlaveDeviceBinder.
 */
package com.galdarix.uhome.usdk.bind;

import com.galdarix.uhome.trace.api.TraceNode;
import com.galdarix.uhome.usdk.api.uSDKDevice;

public class SlaveDeviceBindInfo extends BindInfo {

    private uSDKDevice masterDevice;
    private String uplusID;
    private String productCode;


    /**
     * Public, so it can also be called with a Builder directly instead of through build().
     */
    public SlaveDeviceBindInfo(Builder builder) {
        super(builder.mCsNode, builder.mTimeout);
        this.masterDevice = builder.masterDevice;
        this.uplusID = builder.uplusID;
        this.productCode = builder.productCode;
    }

    /**
     * Leaves the master device, uplusID and product code null.
     */
    public SlaveDeviceBindInfo(TraceNode csNode, int timeout) {
        super(csNode, timeout);
    }


    public uSDKDevice getMasterDevice() {
        return masterDevice;
    }

    public String getUplusID() {
        return uplusID;
    }

    public String getProductCode() {
        return productCode;
    }

    public static final class Builder extends BindInfoBuilder<Builder> {
        private uSDKDevice masterDevice;
        private String uplusID;
        private String productCode;

        public Builder() {
            this.masterDevice = null;
            this.uplusID = null;
            this.productCode = null;
        }

        /**
         * Copies every field, timeout and trace node included; the master device reference is
         * shared, not duplicated.
         */
        public Builder(SlaveDeviceBindInfo slaveDeviceBindInfo) {
            this.masterDevice = slaveDeviceBindInfo.masterDevice;
            this.uplusID = slaveDeviceBindInfo.uplusID;
            this.productCode = slaveDeviceBindInfo.productCode;
            this.mTimeout = slaveDeviceBindInfo.getTimeout();
            this.mCsNode = slaveDeviceBindInfo.getAppCsNode();
        }

        public Builder masterDevice(uSDKDevice masterDevice) {
            this.masterDevice = masterDevice;
            return this;
        }

        public Builder uplusID(String uplusID) {
            this.uplusID = uplusID;
            return this;
        }

        public Builder productCode(String productCode) {
            this.productCode = productCode;
            return this;
        }

        public SlaveDeviceBindInfo build() {
            return new SlaveDeviceBindInfo(this);
        }
    }


}
