/*
 * MOVIES card holding display fields for one film, all of them strings, including rating and vote
 * count.
 */
package com.valneza.dudegenie.cards.types;

import com.valneza.dudegenie.cards.Card;
import com.valneza.dudegenie.cards.CardType;

public class MovieCard extends Card {
    public String name;
    public String rating;
    public String votes;
    public String imageUrl;
    public String genre;
    public String director;
    public String cast;
    public String lang;
    public String year;
    public String country;

    /**
     * Parameter order differs from field order: cast comes before director, and lang, year and
     * country follow the id. The id goes only to the Card constructor, and name also goes to
     * setTitle.
     */
    public MovieCard(String name, String rating, String votes, String imageUrl, String genre, String cast, String director,
                     boolean isCompact, String id, String lang, String year, String country) {
        super(CardType.MOVIES, isCompact, id);
        setTitle(name);
        this.name = name;
        this.rating = rating;
        this.votes = votes;
        this.imageUrl = imageUrl;
        this.genre = genre;
        this.director = director;
        this.cast = cast;
        this.lang = lang;
        this.year = year;
        this.country = country;
    }
}
