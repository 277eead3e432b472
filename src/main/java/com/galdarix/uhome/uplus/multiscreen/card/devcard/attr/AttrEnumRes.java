package com.galdarix.uhome.uplus.multiscreen.card.devcard.attr;

/**
 * One shown label of an attribute and the value it stands for, as a card's asset config lists
 * them (`res`).
 */
public class AttrEnumRes {

    private String label;
    private String value;

    public String getLabel() {
        return label;
    }

    public String getValue() {
        return value;
    }
}
