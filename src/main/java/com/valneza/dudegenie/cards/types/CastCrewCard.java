/*
 * CAST_CREW card with director and writer text, plus the actors both as one name string and as a
 * list of RelatedCardItem.
 */
package com.valneza.dudegenie.cards.types;

import com.valneza.dudegenie.cards.Card;
import com.valneza.dudegenie.cards.CardType;
import com.valneza.dudegenie.cards.miscellaneous.RelatedCardItem;

import java.util.ArrayList;

public class CastCrewCard extends Card {
    public String director;
    public String writer;
    public ArrayList<RelatedCardItem> actors;
    public String actorNames;

    public CastCrewCard(String director, String writer, String actorNames, ArrayList<RelatedCardItem> actors, boolean isMini, String businessId) {
        super(CardType.CAST_CREW, isMini, businessId);
        this.director = director;
        this.writer = writer;
        // The list is stored as passed, so later changes the caller makes to it show through here.
        this.actors = actors;
        this.actorNames = actorNames;
    }

}
