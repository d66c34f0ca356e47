/*
 * VIDEO card with a name and a URL, never compact and with an empty id.
 */
package com.valneza.dudegenie.cards.types;

import com.valneza.dudegenie.cards.Card;
import com.valneza.dudegenie.cards.CardType;

public class VideoCard extends Card {
    public String name;
    public String url;

    public VideoCard(String name, String url) {
        super(CardType.VIDEO, false, "");
        this.name = name;
        this.url = url;
    }
}
