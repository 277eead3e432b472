package com.galdarix.uhome.core.singlecard.singleattr;

import com.galdarix.uhome.uplus.multiscreen.card.devcard.attr.DevAttrText;

/**
 * Text attribute of a demo card, kept in memory: the value is the one given or set, no device is
 * read. Its name is the value given, which the device grid shows for a demo card.
 */
public class DemoDevAttrText extends DevAttrText {

    public DemoDevAttrText(String label, String unit, String value) {
        super(label, unit, value);
        this.value = value;
    }

    @Override
    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
