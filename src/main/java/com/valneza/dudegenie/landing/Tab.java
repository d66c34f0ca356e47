/*
 * Defines four tab name constants and a plain holder whose public, non-final fields keep the name
 * and the two service strings given to the constructor.
 */
package com.valneza.dudegenie.landing;

/**
 * Binds a tab's name to its search and details services.
 */

public class Tab {
    public static final String TAB1 = "EVENTS";
    public static final String TAB2 = "MOVIES";
    public static final String TAB3 = "FOOD";
    public static final String TAB4 = "PLACES";

    public String name;
    public String searchAPI;
    public String detailsAPI;

    public Tab(String name, String searchAPI, String detailsAPI) {
        this.name = name;
        this.searchAPI = searchAPI;
        this.detailsAPI = detailsAPI;
    }
}
