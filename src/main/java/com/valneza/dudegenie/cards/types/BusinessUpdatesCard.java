/*
 * BUSINESS_UPDATES_CARD whose only data is an updates URL, fixed at construction since there is no
 * setter.
 */
package com.valneza.dudegenie.cards.types;

import com.valneza.dudegenie.cards.Card;
import com.valneza.dudegenie.cards.CardType;

public class BusinessUpdatesCard extends Card {

    private String updatesUrl;

    public BusinessUpdatesCard(String url) {
        super(CardType.BUSINESS_UPDATES_CARD, false, "");
        updatesUrl = url;
    }

    public String getUpdatesUrl() {
        return updatesUrl;
    }
}
