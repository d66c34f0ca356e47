/*
 * Card that points to a further listing, with its card type chosen by the caller rather than
 * fixed.
 */
package com.valneza.dudegenie.cards.types;

import com.valneza.dudegenie.cards.Card;
import com.valneza.dudegenie.cards.CardType;
import com.valneza.dudegenie.cards.ViewMoreType;
import com.valneza.dudegenie.discovery.DataTypes;

public class ViewMoreCard extends Card {
    /**
     * lat and lng are not set by the constructor and stay null until a caller assigns them.
     */
    public String lat;
    public String lng;
    public DataTypes dataType;
    public ViewMoreType moreType;
    public String mainId;
    public String url;
    public String title;

    public ViewMoreCard(CardType cardType, boolean isCompact, String url, String title, DataTypes dataType, ViewMoreType moreType, String mainId) {
        // An empty id goes to the Card constructor, while mainId is kept only in this class.
        super(cardType, isCompact, "");
        this.url = url;
        this.title = title;
        this.dataType = dataType;
        this.moreType = moreType;
        this.mainId = mainId;
    }
}
