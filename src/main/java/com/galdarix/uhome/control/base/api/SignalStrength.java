package com.galdarix.uhome.control.base.api;

/**
 * A device's signal level, from its strength.
 */
public enum SignalStrength {
    WEAK,
    MIDDLE,
    GOOD,
    STRONG
}
