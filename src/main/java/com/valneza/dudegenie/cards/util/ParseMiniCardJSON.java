/*
 * Turns JSON search responses for food, business, places, events and movies into Card objects and
 * appends them to a list the caller supplies. Each parse method reads a root object and walks one
 * array of items. It reads every optional field behind a has() check that falls back to an empty
 * string, false or 0, and it drops any item whose id matches the one given to setId. The list is
 * never cleared, so cards from successive calls pile up, and each method returns true whenever the
 * list holds any card at all.
 */
package com.valneza.dudegenie.cards.util;

import android.util.Log;

import com.valneza.dudegenie.cards.Card;
import com.valneza.dudegenie.cards.types.BusinessCard;
import com.valneza.dudegenie.cards.types.MovieCard;
import com.valneza.dudegenie.cards.types.PlacesCard;
import com.valneza.dudegenie.cards.types.RestaurantCard;
import com.valneza.dudegenie.discovery.DataTypes;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An utility class for parsing different JSON string to get the mini card details.
 */
public class ParseMiniCardJSON {
    /**
     * Log tag used by the debug messages written when parsing fails.
     */
    private static final String TAG = ParseMiniCardJSON.class.getSimpleName();

    //Reference to the parent list
    private ArrayList<Card> cardsList;
    /**
     * Starts as the empty string, and items without an id field also get an empty id, so those
     * items are skipped until setId gives some other value.
     */
    private String id = "";

    /**
     * The constructor takes in the reference to the parent list.
     * @param cardsList
     */
    public ParseMiniCardJSON(ArrayList <Card> cardsList) {
        // Only the reference is kept, so every card a parse method adds shows up straight away in
        // the caller's list.
        this.cardsList = cardsList;
    }

    /**
     * Set the id of the mini card so that the same is not drawn again in the list.
     * @param id
     */
    public void setId(String id) {
        // Matching is case-insensitive. Passing null keeps every item, because
        // equalsIgnoreCase(null) is false.
        this.id = id;
    }

    /**
     * Parse the response from the server for food category.
     * @param jsonString
     * @return returns boolean specifying success of the xfer.
     */
    public boolean parseFoodResponse(String jsonString) {

        boolean success = true;
        try {
            // Text that is not valid JSON throws JSONException here, which the catch below turns
            // into a false result.
            JSONObject rootObj = new JSONObject(jsonString);
            // A missing "restaurants" key throws and fails the whole parse. The food method has no
            // "success" flag check, unlike the other parse methods.
            JSONArray restaurants = rootObj.getJSONArray("restaurants");

            for (int i = 0; i < restaurants.length(); i++) {
                JSONObject restro = restaurants.getJSONObject(i);
                // Each restaurant needs a "details" object. If one lacks it, the exception stops
                // the loop, cards already added for earlier items stay in the list, and the method
                // returns false.
                JSONObject details = restro.getJSONObject("details");

                // This local id shadows the field. The exclusion check below compares it against
                // this.id.
                String id = "";
                if (details.has("dg_id")) {
                    id = details.getString("dg_id");
                }

                String name = "";
                if (details.has("name")) {
                    name = details.getString("name");
                }

                String matchedItem = "";
                JSONArray matchedItemArray = null;
                if (restro.has("matched_items")) {
                    matchedItemArray = restro.getJSONArray("matched_items");
                }

                // One builder serves both the matched items and the cuisines. It is emptied after
                // the matched items so the cuisine text does not start with them.
                StringBuilder strBuilder = new StringBuilder();
                if (matchedItemArray != null) {
                    strBuilder.append("Matched Items : ");
                    // For ["paneer","naan"] the text becomes "Matched Items : paneer, naan". An
                    // empty array leaves just the prefix.
                    for (int k = 0; k < matchedItemArray.length(); k++) {
                        strBuilder.append(matchedItemArray.getString(k));
                        // A comma goes only between entries, never after the last one.
                        if (k != (matchedItemArray.length() - 1)) {
                            strBuilder.append(", ");
                        }
                    }
                    matchedItem = strBuilder.toString();
                    strBuilder.delete(0, strBuilder.length());
                }

                String cuisine = "";
                if (details.has("cuisines")) {
                    JSONArray cuisines = null;

                    if (details.has("cuisines")) {
                        cuisines = details.getJSONArray("cuisines");
                    }

                    if (cuisines != null) {

                        for (int j = 0; j < cuisines.length(); j++) {
                            // Each cuisine must be an object with a "name" key, otherwise the
                            // JSONException ends the parse. For example,
                            // [{"name":"Thai"},{"name":"Chinese"}] gives "Thai, Chinese".
                            strBuilder.append(cuisines.getJSONObject(j).getString("name"));

                            if (j != (cuisines.length() - 1)) {
                                strBuilder.append(", ");
                            }
                        }

                        cuisine = strBuilder.toString();
                    }
                }

                String rating = "";
                if (details.has("zrating")) {
                    rating = details.getString("zrating");
                }

                String imageUrl = "";
                if (details.has("image")) {
                    imageUrl = details.getString("image");
                }

                String votes = "";
                if (details.has("votes")) {
                    votes = details.getString("votes");
                }

                // Leaves out the restaurant whose id matches the one set by setId, so the card
                // already on show is not drawn twice.
                if (!id.equalsIgnoreCase(this.id)) {
                    // The empty strings and the true flag are fixed values passed for every food
                    // card. Only the parsed fields change from item to item.
                    RestaurantCard card = new RestaurantCard(name, true, "", rating, votes, "", imageUrl, "", cuisine,
                            id, matchedItem);
                    card.dataType = DataTypes.FOOD;
                    cardsList.add(card);
                }
            }

            // This counts the whole shared list, so cards left from an earlier call make the
            // method return true even when this response added nothing.
            if (cardsList.size() > 0) {
                success = true;
            } else {
                success = false;
            }

        } catch (JSONException e) {
            // Only JSONException is caught here, so other runtime exceptions reach the caller.
            e.printStackTrace();
            //Set failure status to the request as the response cannot be read
            Log.d(TAG, "JSON exception while parsing response from food search api");
            success = false;
        }

        return success;
    }

    /**
     * Parse the response from the server for business category.
     * @param jsonResponse
     * @return returns boolean specifying success of the xfer.
     */
    public boolean parseBusinessResponse(String jsonResponse) {
        boolean success = true;

        try {
            JSONObject jsonObject = new JSONObject(jsonResponse);

            // An explicit "success": false returns at once, before any card is added. A response
            // with no such flag is treated as successful.
            if (jsonObject.has("success")) {
                if (!jsonObject.getBoolean("success")) {
                    return false;
                }
            }

            // Business responses keep their items under "results". A missing key throws and ends
            // in false.
            JSONArray businessArray = jsonObject.getJSONArray("results");

            for (int i = 0; i < businessArray.length(); i++) {
                JSONObject business = businessArray.getJSONObject(i);

                String id = "";
                if (business.has("dg_id")) {
                    id = business.getString("dg_id");
                }

                String name = "";
                if (business.has("name")) {
                    name = business.getString("name");
                }

                String tagLine = "";
                if (business.has("tag_line")) {
                    tagLine = business.getString("tag_line");
                }

                JSONArray categoryArray = null;
                // Stays null when "categories" is absent, so BusinessCard then gets null rather
                // than an empty array.
                String[] categories = null;

                if (business.has("categories")) {
                    categoryArray = business.getJSONArray("categories");
                }

                if (categoryArray != null) {
                    // The array is sized to the JSON length, and each entry is read as a string.
                    categories = new String[categoryArray.length()];
                    for (int j = 0; j < categoryArray.length(); j++) {
                        categories[j] = categoryArray.getString(j);
                    }
                }

                String imageUrl = "";
                if (business.has("image")) {
                    imageUrl = business.getString("image");
                }

                // The exclusion uses "dg_id", as for food. Places, events and movies use "id"
                // instead.
                if (!id.equalsIgnoreCase(this.id)) {
                    BusinessCard card = new BusinessCard(name, tagLine, categories, imageUrl, true, id);
                    card.dataType = DataTypes.BUSINESS;
                    cardsList.add(card);
                }
            }

            if (cardsList.size() > 0) {
                success = true;
            } else {
                success = false;
            }

        } catch (JSONException e) {
            e.printStackTrace();
            //Set failure status to the request as the response cannot be read
            Log.d(TAG, "JSON exception while parsing response from food search api");
            success = false;
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "exception while parsing response from business search api :" + e.getMessage());
            success = false;
        }

        return success;
    }

    /**
     * Parse the response from the server for places category.
     * @param jsonResponse
     * @return returns boolean specifying success of the xfer.
     */
    public boolean parsePlacesResponse(String jsonResponse) {
        boolean success = true;

        try {
            JSONObject jsonObject = new JSONObject(jsonResponse);

            if (jsonObject.has("success")) {
                if (!jsonObject.getBoolean("success")) {
                    return false;
                }
            }

            JSONArray placesArray = jsonObject.getJSONArray("results");

            for (int i = 0; i < placesArray.length(); i++) {
                JSONObject place = placesArray.getJSONObject(i);

                String id = "";
                // Places are matched by "id", not "dg_id".
                if (place.has("id")) {
                    id = place.getString("id");
                }

                String name = "";
                if (place.has("name")) {
                    name = place.getString("name");
                }

                boolean isFree = false;
                if (place.has("free")) {
                    isFree = place.getBoolean("free");
                }

                String category = "";
                // A category that is present but JSON null keeps the empty default.
                if (place.has("category") && !place.isNull("category")) {
                    category = place.getString("category");
                }

                long endTime = 0;
                if (place.has("end_time")) {
                    // A non-numeric end_time throws JSONException, which fails the whole parse.
                    endTime = place.getLong("end_time");
                }

                // end_time is in seconds since the epoch, as for events. A missing end_time stays
                // 0, so the place is never marked open.
                long presentTime = System.currentTimeMillis() / 1000;
                boolean isOpen = false;
                // For example, with end_time 1700000500 and the current time 1700000000 seconds,
                // the place counts as open. At or past end_time it is closed.
                if (presentTime < endTime) {
                    isOpen = true;
                }

                String rating = "";
                if (place.has("rating")) {
                    rating = place.getString("rating");
                }

                String votes = "";
                if (place.has("votes")) {
                    votes = place.getString("votes");
                }

                boolean showOpen = false;
                if (place.has("showopen")) {
                    // Passed through so the card can decide whether to show the open state. It
                    // defaults to false when absent.
                    showOpen = place.getBoolean("showopen");
                }

                String imageUrl = "";
                if (place.has("image")) {
                    imageUrl = place.getString("image");
                }

                if (!id.equalsIgnoreCase(this.id)) {
                    // The second argument is null and two text fields are empty, because this
                    // response supplies no values for them.
                    PlacesCard card = new PlacesCard(name, null, category, rating, isFree, isOpen, "", "", true, id,
                            showOpen, imageUrl);
                    card.dataType = DataTypes.PLACES;
                    cardsList.add(card);
                }
            }

            if (cardsList.size() > 0) {
                success = true;
            } else {
                success = false;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            //Set failure status to the request as the response cannot be read
            Log.d(TAG, "JSON exception while parsing response from event search api");
            success = false;
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "exception while parsing response from event search api :" + e.getMessage());
            success = false;
        }

        return success;
    }

    /**
     * Parse the response from the server for event category.
     * @param jsonResponse
     * @return returns boolean specifying success of the xfer.
     */
    public boolean parseEventResponse(String jsonResponse) {
        boolean success = true;

        try {
            // Events share the places layout, with "results", "id" and "category", but read the
            // name from "event_name".
            JSONObject jsonObject = new JSONObject(jsonResponse);

            if (jsonObject.has("success")) {
                if (!jsonObject.getBoolean("success")) {
                    return false;
                }
            }

            JSONArray eventArray = jsonObject.getJSONArray("results");

            for (int i = 0; i < eventArray.length(); i++) {
                JSONObject event = eventArray.getJSONObject(i);

                String id = "";
                if (event.has("id")) {
                    id = event.getString("id");
                }

                String name = "";
                if (event.has("event_name")) {
                    name = event.getString("event_name");
                }

                boolean isFree = false;
                if (event.has("free")) {
                    isFree = event.getBoolean("free");
                }

                String category = "";
                // As for places, a JSON null category leaves the empty string in place.
                if (event.has("category") && !event.isNull("category")) {
                    category = event.getString("category");
                }

                String rating = "";
                if (event.has("rating")) {
                    rating = event.getString("rating");
                }

                long endTime = 0;
                if (event.has("end_time")) {
                    // A missing end_time stays 0, so the event is never marked open.
                    endTime = event.getLong("end_time");
                }

                long presentTime = System.currentTimeMillis() / 1000;  //converting to seconds
                boolean isOpen = false;
                // For example, with end_time 1700003600 and now at 1700000000, isOpen is true
                // until that second passes.
                if (presentTime < endTime) {
                    isOpen = true;
                }

                String imageUrl = "";
                if (event.has("image")) {
                    imageUrl = event.getString("image");
                }

                if (!id.equalsIgnoreCase(this.id)) {
                    // Events are built as PlacesCard with showOpen always true, and they
                    // are told apart from places only by dataType EVENTS.
                    PlacesCard card = new PlacesCard(name, null, category, rating, isFree, isOpen, "", "", true, id,
                            true, imageUrl);
                    card.dataType = DataTypes.EVENTS;
                    cardsList.add(card);
                }
            }

            if (cardsList.size() > 0) {
                success = true;
            } else {
                success = false;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            //Set failure status to the request as the response cannot be read
            Log.d(TAG, "JSON exception while parsing response from event search api");
            success = false;
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "exception while parsing response from event search api :" + e.getMessage());
            success = false;
        }

        return success;
    }

    /**
     * Parse the response from the server for movies category.
     * @param jsonString
     * @return returns boolean specifying success of the xfer.
     */
    public boolean parseMovieResponse(String jsonString) {

        boolean success = true;
        try {
            JSONObject rootObj = new JSONObject(jsonString);

            if (rootObj.has("success")) {
                if (!rootObj.getBoolean("success")) {
                    return false;
                }
            }

            // Movie responses use "result" in the singular, unlike "results" in the business,
            // places and event responses.
            JSONArray movies = rootObj.getJSONArray("result");

            for (int i = 0; i < movies.length(); i++) {
                JSONObject movie = movies.getJSONObject(i);

                String id = "";
                if (movie.has("id")) {
                    id = movie.getString("id");
                }

                String name = "";
                if (movie.has("title")) {
                    name = movie.getString("title");
                }

                String genre = "";
                if (movie.has("genre")) {
                    genre = movie.getString("genre");
                }

                String language = "";
                if (movie.has("language")) {
                    language = movie.getString("language");
                }

                String year = "";
                if (movie.has("year")) {
                    year = movie.getString("year");
                }

                String rating = "";
                String votes = "";
                if (movie.has("ratings")) {
                    JSONObject ratingsholder = movie.getJSONObject("ratings");
                    // Only the first key the iterator yields is read, because the loop breaks
                    // after one pass. Other rating sources are ignored.
                    Iterator <String> it = ratingsholder.keys();

                    while (it.hasNext()) {
                        String st = it.next();

                        // Each value under "ratings" must itself be an object. Any other type
                        // throws and fails the parse.
                        JSONObject ratingObj = ratingsholder.getJSONObject(st);
                        if (ratingObj.has("rating")) {
                            rating = ratingObj.getString("rating");
                        }

                        if (ratingObj.has("votes")) {
                            votes = ratingObj.getString("votes");
                        }

                        // Stops after the first rating source, so rating and votes always come
                        // from the same entry.
                        break;
                    }
                }

                String imageUrl = "";
                if (movie.has("image")) {
                    imageUrl = movie.getString("image");
                }

                if (!id.equalsIgnoreCase(this.id)) {
                    // The two null arguments and the trailing empty string are fields that this
                    // response does not fill.
                    MovieCard card = new MovieCard(name, rating, votes, imageUrl, genre, null, null, true,
                            id, language, year, "");
                    card.dataType = DataTypes.MOVIES;
                    cardsList.add(card);
                }
            }

            // As in the other methods, success reflects everything in the shared list, not just
            // the movies added by this call.
            if (cardsList.size() > 0) {
                success = true;
            } else {
                success = false;
            }

        } catch (JSONException e) {
            e.printStackTrace();
            //Set failure status to the request as the response cannot be read
            Log.d(TAG, "JSON exception while parsing response from food search api");
            success = false;
        } catch (Exception e) {
            // Exceptions other than JSON errors also end up as a false result instead of reaching
            // the caller.
            e.printStackTrace();
            Log.d(TAG, "exception while parsing response from business search api :" + e.getMessage());
            success = false;
        }

        return success;
    }
}
