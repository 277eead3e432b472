package com.galdarix.uhome.uplus.resource;

/**
 * Where resources come from; a gray environment reads the servers' test lists and keeps its data
 * apart.
 */
public enum UpResourceEnv {
    CHINA(false), CHINA_GRAY(true), SE_ASIA(false), SE_ASIA_GRAY(true);

    private final boolean grayMode;

    UpResourceEnv(boolean grayMode) {
        this.grayMode = grayMode;
    }

    public boolean isGrayMode() {
        return grayMode;
    }
}
