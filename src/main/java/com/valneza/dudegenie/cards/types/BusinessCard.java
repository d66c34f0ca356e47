/*
 * BUSINESS_CARD describing one business, built either in a short form or in a full form that also
 * carries timings, phone number and the isDudeGenie flag.
 */
package com.valneza.dudegenie.cards.types;

import com.valneza.dudegenie.cards.Card;
import com.valneza.dudegenie.cards.CardType;

public class BusinessCard extends Card {
    public String name;
    public String subString;
    public String[] categories;
    public String timings;
    public String imageUrl;
    public String businessId;
    public String phoneNumber;
    public boolean isDudeGenie;
    /**
     * Short form: leaves timings and phoneNumber null and isDudeGenie false, and unlike the full
     * form it does not call setTitle.
     */
    public BusinessCard(String name, String subString, String[] categories, String imageUrl, boolean isCompact, String businessId) {
        super(CardType.BUSINESS_CARD, isCompact, businessId);
        this.name = name;
        this.subString = subString;
        this.categories = categories;
        this.imageUrl = imageUrl;
        this.businessId = businessId;
    }

    /**
     * The business id goes both to the Card constructor and into businessId, so both hold the same
     * value.
     */
    public BusinessCard(String name, String subString, String[] categories,
                        String timings, String imageUrl,
                        boolean isCompactCard, String businessId, String phoneNumber, boolean isDudeGenie) {
        super(CardType.BUSINESS_CARD, isCompactCard, businessId);
        setTitle(name);
        this.name = name;
        this.subString = subString;
        this.categories = categories;
        this.timings = timings;
        this.imageUrl = imageUrl;
        this.businessId = businessId;
        this.phoneNumber = phoneNumber;
        this.isDudeGenie = isDudeGenie;
    }
}
