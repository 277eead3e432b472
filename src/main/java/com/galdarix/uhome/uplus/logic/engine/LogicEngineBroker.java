package com.galdarix.uhome.uplus.logic.engine;

import com.galdarix.uhome.updevice.entity.UpDeviceAttribute;

/**
 * What the engine's core reads from its engine: the log prefix and the raw device attributes.
 */
public interface LogicEngineBroker {

    String getEnginePrefix();

    UpDeviceAttribute getDeviceAttributeByName(String name);
}
