/*
 * Callback interface through which a listener receives the whole current list of device cards
 * whenever that list changes.
 */
package com.galdarix.uhome.uplus.multiscreen.card;

import com.galdarix.uhome.uplus.multiscreen.card.devcard.DevCard;

import java.util.List;

public interface CardListListener {

    void cardListChanged(List<DevCard> devCards);
}
