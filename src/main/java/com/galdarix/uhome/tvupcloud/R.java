package com.galdarix.uhome.tvupcloud;

public final class R {
    public static final class drawable {
        public static final int ic_launcher = 0x7f0700ad;
    }
    public static final class string {
        public static final int app_name = 0x7f0b0025;
        public static final int tray__authority = 0x7f0b0128;
    }
}
