package com.galdarix.uhome.control.local.api;

/**
 * Stages of a module upgrade.
 */
public enum uSDKOTAStatus {
    sendUpgradePackage,
    moduleRestart
}
