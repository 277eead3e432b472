/*
 * Maps the control layer's four SignalStrength levels onto uSDK quality values, resolving them by
 * constant name with WEAK as the fallback.
 */
package com.galdarix.uhome.usdk.api;

public enum uSDKDeviceNetQuality {
    WEAK(com.galdarix.uhome.control.base.api.SignalStrength.WEAK),
    MIDDLE(com.galdarix.uhome.control.base.api.SignalStrength.MIDDLE),
    GOOD(com.galdarix.uhome.control.base.api.SignalStrength.GOOD),
    STRONG(com.galdarix.uhome.control.base.api.SignalStrength.STRONG);
	com.galdarix.uhome.control.base.api.SignalStrength deviceNetQuality;

    private uSDKDeviceNetQuality(com.galdarix.uhome.control.base.api.SignalStrength SignalStrength) {
		this.deviceNetQuality=SignalStrength;
	}

	public static uSDKDeviceNetQuality getNetQuality(com.galdarix.uhome.control.base.api.SignalStrength SignalStrength){
        // Finds the constant with the same name, then stores the given strength in that shared
        // constant's field, so every holder of the constant sees the last value written.
        uSDKDeviceNetQuality netQuality=getInstance(SignalStrength.name());
        netQuality.deviceNetQuality=SignalStrength;
        return netQuality;
    }

    public static uSDKDeviceNetQuality getInstance(String name) {
        try {
            return valueOf(name);
        } catch (Exception e) {
            // Reached for a null name or a name that matches no constant.
            return WEAK;
        }
    }
}
