package com.galdarix.uhome.usdk.api;

/**
 * Whether a device's local link is secured: SAFE, UNSAFE, or UNKNOWN without a local link.
 */
public enum uSDKDeviceSecurityConst {
    SAFE,
    UNSAFE,
    UNKNOWN
}
