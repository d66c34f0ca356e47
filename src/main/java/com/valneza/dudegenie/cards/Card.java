/*
 * Abstract base holding what every card shares: a type, mini flag and id fixed by the constructor,
 * and a title set afterwards. dataType is never set here, so it stays null until something assigns
 * it.
 */
package com.valneza.dudegenie.cards;

import com.valneza.dudegenie.discovery.DataTypes;

public abstract class Card {
    public CardType cardType;
	/*
     * Data type of the card
	 */
    public DataTypes dataType;
    /*
     *	Card title
	 */
    private String title;
    /*
	 * size of the card
	 */
    private boolean isMini;
    /*
     * Card id
     */
    private String cardId;

    public Card(CardType cardType, boolean isMini, String cardId) {
        this.cardType = cardType;
        this.isMini = isMini;
        this.cardId = cardId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return this.title;
    }

    public boolean getIsMini() {
        return this.isMini;
    }

    public String getId() {
        return this.cardId;
    }
}
