/*
 * Shows a movie detail screen through the places detail base class, then adds a "Related Movies"
 * card. onNewIntent reads the movie id, the type and the genre, language and year filters. After
 * fetchCards lets the base class build its cards, getRelatedMovieDetails appends the related card
 * when genre and language are both set, and sends a cached, high-priority Volley GET. The related
 * card and the response handler share the items list. Each parsed movie is added to that list and
 * reported to the adapter by index, so the card fills in as results arrive.
 */
package com.valneza.dudegenie.discovery.movies;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.valneza.dudegenie.app.AppController;
import com.valneza.dudegenie.cards.adapter.types.CardEnumMapAdapter;
import com.valneza.dudegenie.cards.miscellaneous.RelatedCardItem;
import com.valneza.dudegenie.cards.types.RelatedPagesCard;
import com.valneza.dudegenie.discovery.DataTypes;
import com.valneza.dudegenie.discovery.restaurant.PlacesDetailActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MoviesDetailActivity extends PlacesDetailActivity {

    /**
     * The three placeholders are filled in the order genre, language, year. For example, genre
     * "Sci Fi" is URI-encoded to "Sci%20Fi".
     */
    public static final String RELATED_MOVIES_URL = "https://search-service.example/movie/" +
            "suggestion?genre=%s&page=1&lang=%s&year=%s";

    public static final String TAG = MoviesDetailActivity.class.getSimpleName();

    /**
     * The VIEW-intent path leaves these fields unchanged. A first deep link therefore keeps them
     * empty, and getRelatedMovieDetails adds no related card.
     */
    public String genre = "", lang = "", year = "";
    ArrayList<RelatedCardItem> items;

    /**
     * A VIEW intent with data takes the id from the last path segment, e.g. ".../movie/42" gives
     * "42", as a movie; otherwise the id and type come from extras.
     */
    @Override
    public void onNewIntent(Intent intent) {

        String action = intent.getAction();
        String data = intent.getDataString();
        if (Intent.ACTION_VIEW.equals(action) && data != null) {
            mItemId = data.substring(data.lastIndexOf("/") + 1);
            dataType = DataTypes.MOVIES;
            url = dataType.getDetailAPI();
        } else {
            Bundle extras = intent.getExtras();
            if (extras != null) {

                mItemId = extras.getString("dg_id");
                int position = extras.getInt("type");
                nearBy = extras.getBoolean("near_by");
                genre = extras.getString("genre", "");
                lang = extras.getString("lang", "");
                year = extras.getString("year", "");
                Log.d(TAG, "genre : " + genre + "; lang : " + lang + "; year : " + year);

                // The type extra is an index into the base class's types array and picks the
                // detail API URL. An absent or empty id closes the screen.
                dataType = types[position];
                url = dataType.getDetailAPI();

                if (mItemId == null || mItemId.isEmpty()) {
                    finish();
                }
            }
        }
    }

    @Override
    public void getCardDetails () {
        Log.d(TAG, "Inside get card details of movies");
        if (items == null) {
            // Created before the base class loads, so that items already exists once fetchCards
            // goes on to build the related card around it.
            items = new ArrayList<RelatedCardItem>();
        }
        super.getCardDetails();
    }

    @Override
    public void initAdapter() {
        mAdapter = new CardEnumMapAdapter(cards, mContext);
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    public void fetchCards(JSONObject obj) {
        // The base cards go in first, so the related card is appended after them at the end of the
        // list.
        super.fetchCards (obj);
        if (items == null) {
            items = new ArrayList<RelatedCardItem>();
        }
        getRelatedMovieDetails();
    }

    /**
     * Sends a request, and adds the related card that its movies fill as they arrive, only when
     * both language and genre are non-empty.
     */
    public void getRelatedMovieDetails() {
        Log.d(TAG, "Inside get related movie details");
        if (mRequestQueue == null) {
            mRequestQueue = AppController.getInstance().getRequestQueue();
        }
        if (!lang.isEmpty() && !genre.isEmpty()) {
            // The card is added before the request goes out and holds the same items list. Movies
            // added later appear in it without a new card. If the request fails, the card stays in
            // place with whatever items it holds.
            cards.add(new RelatedPagesCard(items, "Related Movies"));
            String url = String.format(RELATED_MOVIES_URL, Uri.encode(genre), Uri.encode(lang), Uri.encode(year));
            Log.d(TAG, "url : "+url);
            StringRequest stringRequest = new StringRequest(Request.Method.GET,
                    url, new Response.Listener < String > () {
                @Override
                public void onResponse(String s) {
                    Log.d(TAG, "response received for related movies search");
                    if (items == null) {
                        items = new ArrayList<RelatedCardItem>();
                    }
                    try {
                        JSONObject obj = new JSONObject(s);
                        JSONArray resultArray = obj.getJSONArray("result");
                        for (int i = 0; i < resultArray.length(); i++) {
                            // These locals shadow the activity's genre, lang and year fields, so
                            // parsing a response never changes the filters used to build the URL.
                            String id = "", image = "", name = "", year = "", genre = "", lang = "";
                            JSONObject movieObj = resultArray.getJSONObject(i);

                            if (movieObj.has("id")) {
                                id = movieObj.getString("id");
                            }
                            if (movieObj.has("image")) {
                                image = movieObj.getString("image");
                            }
                            if (movieObj.has("title")) {
                                name = movieObj.getString("title");
                            }
                            if (movieObj.has("year")) {
                                year = movieObj.getString("year");
                            }
                            if (movieObj.has("genre")) {
                                genre = movieObj.getString("genre");
                            }
                            if (movieObj.has("language")) {
                                lang = movieObj.getString("language");
                            }
                            // A key missing from the response leaves that field as an empty
                            // string. relatedMoviesReceived gets the index within this response,
                            // which counts from 0 for each new response.
                            items.add(new RelatedCardItem(name, id, image, genre, lang, year, true));
                            mAdapter.relatedMoviesReceived(i);
                        }
                    } catch (JSONException je) {
                        // A malformed entry stops the loop. Movies added before it stay in the
                        // card.
                        je.printStackTrace();
                        Log.d(TAG, "JSON exception while fetching related movie details");
                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    Log.d(TAG, "Error while fetching related movie details");
                }
            }) {
                @Override
                public Priority getPriority() {
                    return Priority.HIGH;
                }
            };
            stringRequest.setShouldCache(true);
            // The tag lets pending requests from this screen be cancelled as a group through the
            // request queue.
            stringRequest.setTag(TAG);
            mRequestQueue.add(stringRequest);
        }
    }
}
