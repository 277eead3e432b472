package com.galdarix.uhome.updevice.broker;

/**
 * Something that talks to its devices through a broker.
 */
public interface UpDeviceBrokerHolder {
    UpDeviceBroker getBroker();
}
