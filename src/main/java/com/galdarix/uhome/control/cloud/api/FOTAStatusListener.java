package com.galdarix.uhome.control.cloud.api;

/**
 * Listens to a device's board upgrade status.
 */
public interface FOTAStatusListener {
    void onFOTAStatus(FOTAStatusInfo info);
}
