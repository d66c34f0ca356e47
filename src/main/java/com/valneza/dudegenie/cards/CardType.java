/*
 * Maps each card kind to a fixed string tag read through getTag. Some tags differ from
 * CardFactory's keys, for example VIDEO is "trailer" and PLACES is "place".
 */
package com.valneza.dudegenie.cards;

public enum CardType {

	PLACES("place"),
	RESTAURANT("restaurant"),
	LOCATION("location"),
	REVIEW("reviews"),
	MORE_ACTIONS("more_actions"),
	MENU("menu"),
	RELATED_PAGES("related_pages"),
	BUSINESS_CARD("business"),
	ABOUT_CARD("about"),
	BUSINESS_UPDATES_CARD("updates"),
	OFFERS_AND_PROMOTION("offers_promotions"),
	MOVIES("movies"),
	CAST_CREW("crew"),
	VIDEO("trailer"),
	VIEW_MORE("view_more"),
	EMPTY(""),
	OFFER_ITEM("offer_item");

	private String tag;

	private CardType(String tag){
		this.tag = tag;
	}

	public String getTag(){
		return this.tag;
	}
}
