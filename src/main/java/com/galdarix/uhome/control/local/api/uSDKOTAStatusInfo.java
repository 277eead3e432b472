package com.galdarix.uhome.control.local.api;

/**
 * A module upgrade's stage and its progress in that stage.
 */
public class uSDKOTAStatusInfo {
    private uSDKOTAStatus upgradeStatus;
    private float upgradeProgress;

    public uSDKOTAStatus getUpgradeStatus() {
        return upgradeStatus;
    }

    public float getUpgradeProgress() {
        return upgradeProgress;
    }

    @Override
    public String toString() {
        return "uSDKOTAStatusInfo{upgradeStatus=" + upgradeStatus + ", upgradeProgress=" + upgradeProgress + '}';
    }
}
