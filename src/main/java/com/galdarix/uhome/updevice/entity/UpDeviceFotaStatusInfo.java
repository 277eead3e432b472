/*
 * Read-only view of an upgrade's status code and its error text.
 */
package com.galdarix.uhome.updevice.entity;

public interface UpDeviceFotaStatusInfo {

    int upgradeStatus();

    String upgradeErrInfo();

}
