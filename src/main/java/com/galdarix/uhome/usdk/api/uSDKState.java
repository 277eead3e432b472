package com.galdarix.uhome.usdk.api;

/**
 * Lifecycle state of the SDK: not started, starting, started.
 */
public enum uSDKState {
    STATE_UNSTART,
    STATE_STARTING,
    STATE_STARTED;

    /**
     * The state of that name; a null or unknown name gives STATE_UNSTART.
     */
    public static uSDKState getInstance(String name) {
        try {
            return valueOf(name);
        } catch (Exception e) {
            return STATE_UNSTART;
        }
    }
}
