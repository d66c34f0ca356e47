/*
 * EMPTY card carrying no data, always marked compact and given an empty id.
 */
package com.valneza.dudegenie.cards.types;

import com.valneza.dudegenie.cards.Card;
import com.valneza.dudegenie.cards.CardType;

public class EmptyCard extends Card {
    public EmptyCard() {
        super(CardType.EMPTY, true, "");
    }
}
