package com.galdarix.uhome.account.model.uwsmodel;

/**
 * A device's base information, looked up by its MAC and product code.
 */
public class DeviceBaseInfo {
}
