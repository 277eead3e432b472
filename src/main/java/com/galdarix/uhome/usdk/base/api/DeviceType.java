package com.galdarix.uhome.usdk.base.api;

/**
 * The device-side protocol a device speaks.
 */
public enum DeviceType {
    DEV_PROT_STD,
    DEV_PROT_EPP
}
