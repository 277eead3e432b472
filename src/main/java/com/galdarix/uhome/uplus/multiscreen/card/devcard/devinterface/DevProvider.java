/*
 * Supplies what a device card shows: the device status, its enum, switch and text attribute
 * wrappers, the alarm entries, and an alarm flag.
 */
package com.galdarix.uhome.uplus.multiscreen.card.devcard.devinterface;

import com.galdarix.uhome.updevice.device.compat.api.UpDeviceStatus;
import com.galdarix.uhome.uplus.multiscreen.card.devcard.attr.DevAttrEnum;
import com.galdarix.uhome.uplus.multiscreen.card.devcard.attr.DevAttrSwitch;
import com.galdarix.uhome.uplus.multiscreen.card.devcard.attr.DevAttrText;

import java.util.List;

public interface DevProvider {

    UpDeviceStatus getDeviceStatus();

    List<DevAttrEnum> getDevAttrEnumList();

    List<DevAttrSwitch> getDevAttrSwitchList();
    
    List<DevAttrText> getDevAttrTextList();

    List<String> getAlarmEnumList();

    boolean isAlarm();
}
