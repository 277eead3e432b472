package com.galdarix.uhome.cam.model;

/** STAND-IN for the camera SDK's bound camera: its device id. */
public final class HCDevice {
    private final String deviceId;

    public HCDevice(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceId() {
        return deviceId;
    }
}
