package com.galdarix.uhome.uplog;

/**
 * Wrapper class holding resources.
 */
public final class R {
    public static final class string {
        public static final int app_name = 0x7f0b0025;
    }
}
