/*
 * Gson target for a provider config JSON file, holding the text, switch and enum attribute lists
 * that BaseProvider copies into its own fields. Gson leaves any list missing from the JSON as
 * null, so every reader must null-check them.
 */
package com.galdarix.uhome.uplus.multiscreen.card.devcard.providers;

import com.galdarix.uhome.uplus.multiscreen.card.devcard.attr.DevAttrEnum;
import com.galdarix.uhome.uplus.multiscreen.card.devcard.attr.DevAttrSwitch;
import com.galdarix.uhome.uplus.multiscreen.card.devcard.attr.DevAttrText;

import java.util.List;

public class ProviderAttrConfigBean {

    /**
     * Field names must match the JSON keys, because Gson maps by field name by default.
     */
    private List<DevAttrText> devAttrTextList;
    private List<DevAttrSwitch> devAttrSwitchList;
    private List<DevAttrEnum> devAttrEnumList;

    public List<DevAttrText> getDevAttrTextList() {
        return devAttrTextList;
    }

    public void setDevAttrTextList(List<DevAttrText> devAttrTextList) {
        this.devAttrTextList = devAttrTextList;
    }

    public List<DevAttrSwitch> getDevAttrSwitchList() {
        return devAttrSwitchList;
    }

    public void setDevAttrSwitchList(List<DevAttrSwitch> devAttrSwitchList) {
        this.devAttrSwitchList = devAttrSwitchList;
    }

    public List<DevAttrEnum> getDevAttrEnumList() {
        return devAttrEnumList;
    }

    public void setDevAttrEnumList(List<DevAttrEnum> devAttrEnumList) {
        this.devAttrEnumList = devAttrEnumList;
    }
}
