/*
 * A device alarm: its name, value and time as text.
 */
package com.galdarix.uhome.updevice.entity;

public interface UpDeviceCaution {
    String name();

    String value();

    String time();
}
