/*
 * Mirrors the uSDKManager feature flags as an enum. Each constant carries the matching SDK_FEATURE
 * constant, so getValue can hand the raw int back to the uSDK.
 */
package com.galdarix.uhome.updevice.toolkit.usdk.entity;

import com.galdarix.uhome.usdk.api.uSDKManager;

public enum UPDeviceuSDKFeatureOptions {

    FEATURE_DEFAULT(uSDKManager.SDK_FEATURE_DEFAULT),
    FEATURE_TRACE(uSDKManager.SDK_FEATURE_TRACE),
    FEATURE_TRACE_DNS(uSDKManager.SDK_FEATURE_TRACE_DNS),
    FEATURE_TRACE_NET_SITUATION(uSDKManager.SDK_FEATURE_TRACE_NET_SITUATION),
    FEATURE_SAFE_DNS(uSDKManager.SDK_FEATURE_SAFE_DNS),
    FEATURE_NONE(uSDKManager.SDK_FEATURE_NONE);

    private final int value;

    UPDeviceuSDKFeatureOptions(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
