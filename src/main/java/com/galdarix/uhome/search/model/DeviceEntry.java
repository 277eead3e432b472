/*
 * Plain mutable holder for a device's name, id, category and int status, with no validation or
 * equality logic. Every field starts as null or 0 until it is set.
 */
package com.galdarix.uhome.search.model;

import com.galdarix.uhome.usdk.base.api.DeviceCategory;

public class DeviceEntry {

    private String name;

    private String devId;

    private DeviceCategory type;

    /**
     * Stored as given, with no range check.
     */
    private int status;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDevId() {
        return devId;
    }

    public void setDevId(String devId) {
        this.devId = devId;
    }

    public DeviceCategory getType() {
        return type;
    }

    public void setType(DeviceCategory type) {
        this.type = type;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

}
