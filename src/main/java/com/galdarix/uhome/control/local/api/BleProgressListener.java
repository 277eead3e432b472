package com.galdarix.uhome.control.local.api;

/**
 * Hears the progress of a device's module upgrade, from 0 to 1.
 */
public interface BleProgressListener {
    void onProgress(String devId, float progress);
}
