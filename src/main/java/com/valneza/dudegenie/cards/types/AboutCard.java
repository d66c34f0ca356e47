/*
 * ABOUT_CARD holding a title and business description text, never compact and with an empty id;
 * notHtml starts false and the constructor leaves it so.
 */
package com.valneza.dudegenie.cards.types;

import com.valneza.dudegenie.cards.Card;
import com.valneza.dudegenie.cards.CardType;

public class AboutCard extends Card {
    public String aboutBusiness;
    public String title;
    public boolean notHtml = false;

    public AboutCard(String aboutBusiness, String title) {
        super(CardType.ABOUT_CARD, false, "");
        this.aboutBusiness = aboutBusiness;
        this.title = title;
    }
}
