/*
 * Pairs an upgrade status number with a uSDKError in an immutable value. Both fields are final and
 * set once in the constructor, with getters and a toString for logging.
 */
package com.galdarix.uhome.control.cloud.api;

import com.galdarix.uhome.usdk.base.api.uSDKError;

/**
 * A board upgrade's status and the error it reports.
 */
public class FOTAStatusInfo {
    private final int upgradeStatus;
    /**
     * Holds whatever the constructor received, including null. In that case toString prints
     * "null".
     */
    private final uSDKError upgradeErrorInfo;

    public FOTAStatusInfo(int upgradeStatus, uSDKError upgradeErrorInfo) {
        this.upgradeStatus = upgradeStatus;
        this.upgradeErrorInfo = upgradeErrorInfo;
    }

    public int getUpgradeStatus() {
        return upgradeStatus;
    }

    public uSDKError getUpgradeErrorInfo() {
        return upgradeErrorInfo;
    }

    @Override
    public String toString() {
        return "FOTAStatusInfo{upgradeStatus=" + upgradeStatus + ", upgradeErrorInfo=" + upgradeErrorInfo + '}';
    }
}
