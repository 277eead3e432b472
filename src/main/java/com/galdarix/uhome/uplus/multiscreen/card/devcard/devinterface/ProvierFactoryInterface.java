/*
 * Creates the DevProvider that supplies card data for a given device.
 */
package com.galdarix.uhome.uplus.multiscreen.card.devcard.devinterface;

import com.galdarix.uhome.uplus.multiscreen.data.model.DeviceInfo;

public interface ProvierFactoryInterface {
    DevProvider create(DeviceInfo deviceInfo);
}
