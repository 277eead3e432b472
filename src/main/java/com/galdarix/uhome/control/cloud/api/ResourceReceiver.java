package com.galdarix.uhome.control.cloud.api;

/**
 * Receives the data of a resource a device was subscribed to.
 */
public interface ResourceReceiver {
    void onReceiver(String resName, byte[] data);
}
