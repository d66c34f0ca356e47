/*
 * PLACES card for one place, with text for name, tag line, category, rating, address, timings and
 * image, and flags for free entry and open state.
 */
package com.valneza.dudegenie.cards.types;

import com.valneza.dudegenie.cards.Card;
import com.valneza.dudegenie.cards.CardType;

public class PlacesCard extends Card {
    public String name;
    public String tagLine;
    public String category;
    public String rating;
    public boolean isFree;
    public boolean isOpen;
    public String timings;
    public String address;
    /**
     * Set from its own argument, independently of isOpen.
     */
    public boolean showOpen;
    public String imageUrl;

    /**
     * Address comes before timings here, though the fields are declared the other way round. The
     * business id goes to the Card constructor and the name goes to setTitle.
     */
    public PlacesCard(String name, String tagLine, String category, String rating, boolean isFree, boolean isOpen,
                      String address, String timings, boolean isCompact, String businessId, boolean showOpen, String imageUrl) {
        super(CardType.PLACES, isCompact, businessId);
        setTitle(name);
        this.name = name;
        this.tagLine = tagLine;
        this.category = category;
        this.rating = rating;
        this.isFree = isFree;
        this.isOpen = isOpen;
        this.showOpen = showOpen;
        this.timings = timings;
        this.address = address;
        this.imageUrl = imageUrl;
    }
}
