package com.valneza.dudegenie.cards.types;

import com.valneza.dudegenie.cards.Card;
import com.valneza.dudegenie.cards.CardType;

public class LocationCard extends Card {
    private double lat;
    private double lon;

    public LocationCard(double lat, double lon) {
        super(CardType.LOCATION, false, "");
        this.lat = lat;
        this.lon = lon;
    }

    public double getLat() {
        return lat;
    }

    public double getLon() {
        return lon;
    }
}
