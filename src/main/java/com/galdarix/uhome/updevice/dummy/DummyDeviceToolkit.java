/*
 * Toolkit that takes all its behavior from EmptyDeviceToolkit. It adds only its own protocol name
 * and version string.
 */
package com.galdarix.uhome.updevice.dummy;

import com.galdarix.uhome.updevice.toolkit.EmptyDeviceToolkit;

public class DummyDeviceToolkit extends EmptyDeviceToolkit {

    public static final String PROTOCOL = "updevice-dummy";
    public static final String VERSION = "4.5.4";

    /**
     * The constructor is package-private, so only code in this package, such as DummyDeviceBroker,
     * can create instances.
     */
    DummyDeviceToolkit() {

    }

    @Override
    public String getSupportProtocol() {
        return PROTOCOL;
    }

    @Override
    public String getToolkitVersion() {
        return VERSION;
    }

}
