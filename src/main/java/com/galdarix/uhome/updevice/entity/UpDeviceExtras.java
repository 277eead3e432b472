package com.galdarix.uhome.updevice.entity;

import java.util.Map;

/**
 * Named values kept beside a device's info.
 */
public interface UpDeviceExtras {
    int getExtrasCount();

    Object getExtra(String name);

    void putExtra(String name, Object value);

    Map<String, Object> getExtras();

    void putExtras(Map<String, Object> extras);
}
