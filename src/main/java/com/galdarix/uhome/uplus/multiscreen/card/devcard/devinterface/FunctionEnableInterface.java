/*
 * Decides from a device's information whether a function is enabled.
 */
package com.galdarix.uhome.uplus.multiscreen.card.devcard.devinterface;

import com.galdarix.uhome.uplus.multiscreen.data.model.DeviceInfo;

public interface FunctionEnableInterface {
    boolean isEnable(DeviceInfo deviceInfo);
}
