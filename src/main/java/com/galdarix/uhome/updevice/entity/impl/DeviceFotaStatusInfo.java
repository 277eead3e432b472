/*
 * Holds an upgrade status code and error text set at construction. No method changes them
 * afterwards, and the interface methods return them exactly as given.
 */
package com.galdarix.uhome.updevice.entity.impl;

import com.galdarix.uhome.updevice.entity.UpDeviceFotaStatusInfo;

public class DeviceFotaStatusInfo implements UpDeviceFotaStatusInfo {

    private int upgradeStatus;

    private String upgradeErrInfo;

    public DeviceFotaStatusInfo(int upgradeStatus, String upgradeErrInfo) {
        this.upgradeStatus = upgradeStatus;
        this.upgradeErrInfo = upgradeErrInfo;
    }

    @Override
    public int upgradeStatus() {
        return upgradeStatus;
    }

    @Override
    public String upgradeErrInfo() {
        return upgradeErrInfo;
    }

}
