/*
 * A device attribute, read as a name and its value.
 */
package com.galdarix.uhome.updevice.entity;

public interface UpDeviceAttribute {
    String name();

    String value();
}
