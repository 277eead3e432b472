/*
 * Bind info for the pure Bluetooth path, holding only the target ConfigurableDeviceInfo on top of
 * BindInfo's trace node and timeout. Binding.bindPureBLEDevice passes it to PureBleBinder.
 */
package com.galdarix.uhome.usdk.bind;

import com.galdarix.uhome.trace.api.TraceNode;
import com.galdarix.uhome.search.model.ConfigurableDeviceInfo;

/**
 * 纯蓝牙绑定对象
 */

public class PureBLEBindInfo extends BindInfo {
    private ConfigurableDeviceInfo configurableDevice;

    /**
     * Leaves the configurable device null; set it through the Builder when it is needed.
     */
    public PureBLEBindInfo(TraceNode csNode, int timeout) {
        super(csNode, timeout);
    }

    public PureBLEBindInfo(Builder builder) {
        this(builder.mCsNode, builder.mTimeout);
        this.configurableDevice = builder.configurableDevice;
    }

    public ConfigurableDeviceInfo getConfigurableDevice() {
        return configurableDevice;
    }

    /**
     * Unlike the sibling builders, this one has no copy constructor, so an existing instance
     * cannot be seeded back into a builder.
     */
    public static final class Builder extends BindInfoBuilder<Builder> {
        private ConfigurableDeviceInfo configurableDevice;


        public Builder setConfigurableDevice(ConfigurableDeviceInfo configurableDevice) {
            this.configurableDevice = configurableDevice;
            return this;
        }

        public PureBLEBindInfo build() {
            return new PureBLEBindInfo(this);
        }
    }
}
