package com.galdarix.uhome.smart.api;

/**
 * Where the smart-device service is in its start.
 */
public enum ServiceState {
    STATE_UNSTART,
    STATE_STARTING,
    STATE_STARTED
}
