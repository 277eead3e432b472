/*
 * Contract for building the DevCard shown for a given device's information.
 */
package com.galdarix.uhome.uplus.multiscreen.card.devcard.devinterface;

import com.galdarix.uhome.uplus.multiscreen.card.devcard.DevCard;
import com.galdarix.uhome.uplus.multiscreen.data.model.DeviceInfo;

public interface CardFactoryInterface {
    DevCard create(DeviceInfo deviceInfo);
}
