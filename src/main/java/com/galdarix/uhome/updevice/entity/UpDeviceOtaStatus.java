/*
 * Steps a module upgrade passes through, as DeviceOtaStatusInfo reports them.
 */
package com.galdarix.uhome.updevice.entity;

public enum UpDeviceOtaStatus {
    sendUpgradePackage, moduleRestart, usdaSuccess
}
