/*
 * OFFERS_AND_PROMOTION card holding a list of offer items plus a flag for whether they are loaded.
 */
package com.valneza.dudegenie.cards.types;

import com.valneza.dudegenie.cards.Card;
import com.valneza.dudegenie.cards.CardType;
import com.valneza.dudegenie.cards.miscellaneous.OffersAndPromotionItem;

import java.util.ArrayList;

public class OffersAndPromotionCard extends Card {

    private ArrayList<OffersAndPromotionItem> offersList;
    /**
     * Starts false and changes only through setIsOffersLoaded. The constructor leaves it false
     * even when the list passed in already has items.
     */
    private boolean isOffersLoaded;

    public boolean isOffersLoaded() {
        return  isOffersLoaded;
    }

    public void setIsOffersLoaded(boolean pLoaded) {
        isOffersLoaded = pLoaded;
    }

    public OffersAndPromotionCard(ArrayList<OffersAndPromotionItem> items) {
        super(CardType.OFFERS_AND_PROMOTION, false, "");
        this.offersList = items;
    }

    public ArrayList<OffersAndPromotionItem> getOffersList() {
        return offersList;
    }

}
