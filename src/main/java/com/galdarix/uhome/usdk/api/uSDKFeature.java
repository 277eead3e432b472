package com.galdarix.uhome.usdk.api;

/**
 * Optional features of the SDK, one bit each of the mask that startSDK takes.
 */
public enum uSDKFeature {
    NONE(0),
    TRACE(1),
    TRACE_DNS(1 << 1),
    TRACE_NET_SITUATION(1 << 2),
    SAFE_DNS(1 << 3);

    public final int mask;

    uSDKFeature(int mask) {
        this.mask = mask;
    }
}
