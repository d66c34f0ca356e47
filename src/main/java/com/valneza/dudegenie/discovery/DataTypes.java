/*
 * Lists the discovery categories, each with a position index, a label, four API URL templates and
 * a background drawable. The templates hold %s placeholders filled in order, for example FOOD
 * search takes the query, then latitude, then longitude. An empty template means the category has
 * no endpoint of that kind.
 */
package com.valneza.dudegenie.discovery;

import com.valneza.dudegenie.R;

public enum DataTypes {
    FOOD(0, "FOOD", "https://search-api.example/food/search/?q=%s&lat=%s&lng=%s", "https://search-api.example/food/restaurant/?id=%s", "https://search-api.example/food/nearby/?lat=%s&lng=%s", "https://search-api.example/food/suggestions/?q=%s", R.drawable.food_page_background),
    /**
     * MOVIES and BUSINESS have empty nearby templates, and the MOVIES search and detail URLs
     * always ask for page 1.
     */
    MOVIES(1, "MOVIES", "https://search-api.example/movie/search/all?search=%s&page=1", "https://search-api.example/movie/search?id=%s&page=1", "", "https://search-api.example/movie/tag/search?q=%s", R.drawable.movies_page_background),
    EVENTS(2, "EVENTS", "https://search-api.example/events/getEventSearchAll/?q=%s&lat=%s&lng=%s", "https://search-api.example/events/getEventDetails/?id=%s", "https://search-api.example/events/getEventNearBy/?lat=%s&lng=%s", "https://search-api.example/events/getEventNameSearch/?name=%s", R.drawable.events_page_background),
    PLACES(3, "PLACES", "https://search-api.example/places/search/?q=%s&lat=%s&lng=%s", "https://search-api.example/places/place/?q=%s", "https://search-api.example/places/nearby/?lat=%s&lng=%s", "https://search-api.example/places/suggestions/?q=%s", R.drawable.places_page_background),
    BUSINESS(4, "BUSINESS", "https://search-api.example/business/search/?q=%s", "https://search-api.example/business/mobile_feed/?dg_id=%s", "", "https://search-api.example/business/suggestions/?q=%s", R.drawable.business_page_background);
    private String searchAPI;
    private String detailAPI;
    private String name;
    /**
     * For the declared constants this matches the declaration order, 0 for FOOD through 4 for
     * BUSINESS.
     */
    private int position;
    private int imageResource;
    private String nearByAPI;
    private String suggestionAPI;

    /**
     * Parameters come in the order position, name, search, detail, nearby, suggestion, drawable,
     * which differs from the field order above.
     */
    DataTypes(int position, String name, String searchAPI, String detailAPI, String nearByAPI, String suggestionAPI, int resource) {
        this.searchAPI = searchAPI;
        this.detailAPI = detailAPI;
        this.name = name;
        this.position = position;
        this.imageResource = resource;
        this.nearByAPI = nearByAPI;
        this.suggestionAPI = suggestionAPI;
    }

    public String getSearchAPI() {
        return searchAPI;
    }

    public String getDetailAPI() {
        return detailAPI;
    }

    public String getName() {
        return name;
    }

    public int getPosition() {
        return position;
    }

    public int getImageResource() {
        return imageResource;
    }

    public String getNearByAPI() {
        return nearByAPI;
    }

    public String getSuggestionAPI() {
        return suggestionAPI;
    }
}
