/*
 * MENU card wrapping a list of restaurant menu items. It is never compact, has an empty id and
 * keeps the caller's list.
 */
package com.valneza.dudegenie.cards.types;

import com.valneza.dudegenie.cards.Card;
import com.valneza.dudegenie.cards.CardType;
import com.valneza.dudegenie.discovery.restaurant.RestaurantMenuItem;

import java.util.ArrayList;

public class MenuCard extends Card {
    public ArrayList<RestaurantMenuItem> menuItems;

    public MenuCard(ArrayList<RestaurantMenuItem> menuItems) {
        super(CardType.MENU, false, "");
        this.menuItems = menuItems;
    }
}
