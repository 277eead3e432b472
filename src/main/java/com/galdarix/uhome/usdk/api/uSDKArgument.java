/*
 * A DeviceArgument under the uSDK API type, adding nothing beyond the two inherited constructors.
 */
package com.galdarix.uhome.usdk.api;

import com.galdarix.uhome.control.base.api.DeviceArgument;

public class uSDKArgument extends DeviceArgument {

    public uSDKArgument() {
        super();
    }

    public uSDKArgument(String name, String value) {
        super(name, value);
    }
}
