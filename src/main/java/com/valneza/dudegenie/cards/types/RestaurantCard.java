/*
 * RESTAURANT card for one restaurant, with text fields for address, rating, votes, timings, image,
 * phone, cuisine and matched items.
 */
package com.valneza.dudegenie.cards.types;

import com.valneza.dudegenie.cards.Card;
import com.valneza.dudegenie.cards.CardType;

public class RestaurantCard extends Card {
    public String restaurantName;
    public String resAddress;
    public String resRating;
    public String timings;
    public String profileImage;
    public String phoneNumber;
    public String cuisine;
    public String placeId;
    public String matchedItems;
    public String votes;

    public RestaurantCard(String restaurantName, boolean isCompact, String address, String resRating, String votes,
                          String timings, String imageUrl, String phoneNumber, String cuisine, String placeId, String matchedItems) {
        // The place id serves as the Card id and is also kept in placeId.
        super(CardType.RESTAURANT, isCompact, placeId);
        setTitle(restaurantName);
        this.restaurantName = restaurantName;
        setTitle(this.restaurantName);
        this.resRating = resRating;
        this.resAddress = address;
        this.timings = timings;
        // The imageUrl argument is stored under the name profileImage.
        profileImage = imageUrl;
        this.phoneNumber = phoneNumber;
        this.cuisine = cuisine;
        this.placeId = placeId;
        this.matchedItems = matchedItems;
        this.votes = votes;
    }

}
