/*
 * RELATED_PAGES card holding a title and a list of RelatedCardItem entries. It is never compact
 * and has an empty id.
 */
package com.valneza.dudegenie.cards.types;

import com.valneza.dudegenie.cards.Card;
import com.valneza.dudegenie.cards.CardType;
import com.valneza.dudegenie.cards.miscellaneous.RelatedCardItem;

import java.util.ArrayList;

public class RelatedPagesCard extends Card {

    private ArrayList<RelatedCardItem> items;
    /**
     * A public field of this class, separate from anything setTitle stores in Card. This
     * constructor does not call setTitle.
     */
    public String title;

    public RelatedPagesCard(ArrayList<RelatedCardItem> items, String title) {
        super(CardType.RELATED_PAGES, false, "");
        this.items = items;
        this.title = title;
    }

    public ArrayList<RelatedCardItem> getItems() {
        return items;
    }
}
