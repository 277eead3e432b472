/*
 * A DeviceAttribute2 of the uSDK type, built either from a name and value or by copying both from
 * another attribute.
 */
package com.galdarix.uhome.usdk.api;

import com.galdarix.uhome.control.base.api.DeviceAttribute2;

public class uSDKDeviceAttribute extends DeviceAttribute2 {

    public uSDKDeviceAttribute(DeviceAttribute2 attribute2) {
        this(attribute2.getName(), attribute2.getValue());
    }

    public uSDKDeviceAttribute(String name, String value) {
        super(name, value);
    }
}
