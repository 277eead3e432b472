package com.galdarix.uhome.updevice.entity.impl;

import com.galdarix.uhome.updevice.entity.UpDeviceOtaStatus;

/**
 * A module upgrade's step and progress; a progress of -1 marks the final report.
 */
public class DeviceOtaStatusInfo {

    private final UpDeviceOtaStatus status;
    private final float progress;

    public DeviceOtaStatusInfo(UpDeviceOtaStatus status, float progress) {
        this.status = status;
        this.progress = progress;
    }

    @Override
    public String toString() {
        return "DeviceOtaStatusInfo{status=" + status + ", progress=" + progress + "}";
    }
}
