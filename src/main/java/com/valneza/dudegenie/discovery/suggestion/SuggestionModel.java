package com.valneza.dudegenie.discovery.suggestion;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the suggestion models. The subclasses hold the typed "suggestions" list Gson fills and
 * refill this result list in place; it is transient so Gson leaves it alone.
 */
public class SuggestionModel {

    private transient List<Item> result = new ArrayList<Item>();

    public List<Item> getResult() {
        return result;
    }
}
