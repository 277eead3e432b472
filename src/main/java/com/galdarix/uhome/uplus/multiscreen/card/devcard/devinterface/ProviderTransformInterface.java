/*
 * Turns a raw attribute value into display text for a given device; DevAttrText.getValue applies
 * it.
 */
package com.galdarix.uhome.uplus.multiscreen.card.devcard.devinterface;

import com.galdarix.uhome.uplus.multiscreen.data.model.DeviceInfo;

public interface ProviderTransformInterface {
    String transformDeviceStatusForShow(String value, DeviceInfo deviceInfo);
}
