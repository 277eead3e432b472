package com.galdarix.uhome.ble;

import java.util.UUID;

/**
 * Bluetooth constants the BLE HAL shares.
 */
public final class BleConstants {
    /** The client characteristic configuration descriptor (0x2902) that turns notify/indicate on and off. */
    public static final UUID CLIENT_CONFIG_DESCRIPTOR = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private BleConstants() {
    }
}
