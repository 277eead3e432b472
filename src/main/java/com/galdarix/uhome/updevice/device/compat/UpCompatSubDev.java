package com.galdarix.uhome.updevice.device.compat;

/**
 * A compat device seen as the sub-device of another.
 */
public class UpCompatSubDev {

    private final UpCompatDevice device;

    public UpCompatSubDev(UpCompatDevice device) {
        this.device = device;
    }
}
