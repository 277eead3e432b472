package com.galdarix.uhome.config.param;

/**
 * How an access point the device sees is secured, by the value the device reports.
 */
public enum EncryptionType {
    NONE(0),
    WEP(1),
    WPA_PSK(2),
    WPA2_PSK(3),
    WPA_WPA2_PSK(4),
    UNKNOWN(-1);

    private final int value;

    EncryptionType(int value) {
        this.value = value;
    }

    /** The type of a reported value; UNKNOWN for a value it does not know. */
    public static EncryptionType fromValue(int value) {
        for (EncryptionType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return UNKNOWN;
    }
}
