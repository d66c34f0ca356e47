/*
 * Plain data holder for one entry in a related-items strip, with public fields that callers read
 * directly.
 */
package com.valneza.dudegenie.cards.miscellaneous;

public class RelatedCardItem {
    public String url;
    public String name;
    public String id;
    public String lang;
    public String year;
    public String genre;
    public boolean isMovie;
    /**
     * Leaves lang, year and genre null.
     */
    public RelatedCardItem(String name, String url, String id, boolean isMovie) {
        this.url = url;
        this.name = name;
        this.id = id;
        this.isMovie = isMovie;
    }

    /**
     * The argument order differs from the four-argument constructor: here id comes before url, so
     * switching constructors means reordering the call.
     */
    public RelatedCardItem(String name, String id, String url, String genre, String lang, String year, boolean isMovie) {
        this.url = url;
        this.name = name;
        this.id = id;
        this.genre = genre;
        this.lang = lang;
        this.year = year;
        this.isMovie = isMovie;
    }
}
