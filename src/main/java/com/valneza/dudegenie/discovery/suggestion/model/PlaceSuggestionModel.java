/*
 * Holds place suggestions in two forms: a typed list for callers that need PlaceItem, and plain
 * Item entries in the result list inherited from SuggestionModel.
 */
package com.valneza.dudegenie.discovery.suggestion.model;

import com.valneza.dudegenie.discovery.suggestion.Item;
import com.valneza.dudegenie.discovery.suggestion.SuggestionModel;
import com.valneza.dudegenie.discovery.suggestion.items.PlaceItem;

import java.util.ArrayList;
import java.util.List;

public class PlaceSuggestionModel extends SuggestionModel {

	private List<PlaceItem> suggestions;

	public List<PlaceItem> getSuggestions() {
		return suggestions;
	}

	public void setSuggestions(List<PlaceItem> suggestions) {
		this.suggestions = suggestions;
		List<Item> res = getResult();
		if(res != null) {
			// When getResult returns a list, it is emptied first, so a repeated call replaces the
			// earlier items rather than appending to them.
			res.clear();
		}
		if(res == null) {
			res = new ArrayList<Item>();
		}
		// suggestions must not be null, because addAll throws NullPointerException on a null
		// collection.
		res.addAll(suggestions);
	}
}
