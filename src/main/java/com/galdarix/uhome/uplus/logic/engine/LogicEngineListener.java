/*
 * Same three change callbacks as DeviceListener, but attributes and cautions arrive as the logic
 * model's Attribute and Caution types rather than device entities.
 */
package com.galdarix.uhome.uplus.logic.engine;

import com.galdarix.uhome.updevice.entity.UpDeviceConnection;
import com.galdarix.uhome.uplus.logic.model.Attribute;
import com.galdarix.uhome.uplus.logic.model.Caution;

import java.util.List;

public interface LogicEngineListener {

    void onConnectionChange(UpDeviceConnection connection);

    void onAttributesChange(List<Attribute> attributeList);

    void onDeviceCaution(List<Caution> cautionList);
}
